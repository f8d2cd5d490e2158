/*
 * Holds one withdrawal history entry read from the "list" JSON property: a title, a date and a
 * status, kept as the strings the server sent, for RecordAdapter to show.
 */
package net.caltano.eliminate.withdraw;

import net.caltano.json.JsonProperty;

public final class RecordItem {
    String title;
    String date;
    String status;

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
