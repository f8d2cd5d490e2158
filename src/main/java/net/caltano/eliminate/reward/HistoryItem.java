/*
 * Holds one contribution-history row with title, date and status strings, each filled by the
 * setter tagged with the matching key and shown as given.
 */
package net.caltano.eliminate.reward;

import net.caltano.json.JsonProperty;

public final class HistoryItem {
    String title;
    String date;
    String status;

    public HistoryItem() {
    }

    @JsonProperty("date")
    public final void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("status")
    public final void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("title")
    public final void setTitle(String title) {
        this.title = title;
    }
}
