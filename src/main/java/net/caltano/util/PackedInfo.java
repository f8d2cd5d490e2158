/*
 * Holds four strings packed into one text with "##" between them; the string constructor splits
 * the text and toString joins the parts back.
 */
package net.caltano.util;

public final class PackedInfo {
    public String firstPart;
    public String secondPart = "";
    public String thirdPart;
    public String fourthPart;

    public PackedInfo() {

    }

    public PackedInfo(String str) {
        if (str != null) {
            String[] parts = str.split("##");
            // Any other count keeps the defaults, secondPart "" and the rest null; split drops
            // trailing empty parts, so "a##b##c##" gives three parts and is rejected.
            if (parts.length == 4) {
                this.firstPart = parts[0];
                this.secondPart = parts[1];
                this.thirdPart = parts[2];
                this.fourthPart = parts[3];
            }
        }
    }

    @Override
    public final String toString() {
        return String.format("%s##%s##%s##%s",
                this.firstPart, this.secondPart, this.thirdPart, this.fourthPart);
    }
}
