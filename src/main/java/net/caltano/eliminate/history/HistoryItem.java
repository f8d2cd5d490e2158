/*
 * One payout record, filled through setters for date, points and title. Its fields are
 * package-visible so HistoryAdapter can read them.
 */
package net.caltano.eliminate.history;

import net.caltano.json.JsonProperty;

public final class HistoryItem {
    String title;
    String date;
    float points;

    @JsonProperty("date")
    public final void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("points")
    public final void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("title")
    public final void setTitle(String title) {
        this.title = title;
    }
}
