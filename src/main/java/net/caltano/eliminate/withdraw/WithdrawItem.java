/*
 * Holds one withdrawal option read from the JSON list. Its id is sent with an exchange, and its
 * title and tag are shown in the grid. Its description becomes the HTML hint, and its enabled and
 * selected flags drive the row's look and what a tap does.
 */
package net.caltano.eliminate.withdraw;

import net.caltano.json.JsonProperty;

public final class WithdrawItem {
    String id;
    String title;
    String description;
    String tag;
    /**
     * These defaults apply when a response omits the keys: an option is enabled and unselected
     * unless told otherwise.
     */
    boolean enabled = true;
    boolean selected = false;
    private float points;

    @JsonProperty("desc")
    public void setDesc(String description) {
        this.description = description;
    }

    @JsonProperty("enabled")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    @JsonProperty("selected")
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @JsonProperty("tag")
    public void setTag(String tag) {
        this.tag = tag;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
