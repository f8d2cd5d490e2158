/*
 * Holds one withdrawal tier with its id, description, points target and usable amount. isComplete
 * is true once usable reaches the target, so 5 usable against 5 points counts as complete.
 */
package net.caltano.eliminate.reward;

import net.caltano.json.JsonProperty;

public final class IncomeItem {
    String id;
    String desc;
    float points;
    float usable;

    public IncomeItem() {
    }

    public final boolean isComplete() {
        return usable >= points;
    }

    @JsonProperty("desc")
    public final void setDesc(String desc) {
        this.desc = desc;
    }

    @JsonProperty("id")
    public final void setId(String id) {
        this.id = id;
    }

    @JsonProperty("points")
    public final void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("usable")
    public final void setUsable(float usable) {
        this.usable = usable;
    }
}
