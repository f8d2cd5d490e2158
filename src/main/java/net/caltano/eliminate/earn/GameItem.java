/*
 * Data holder for one game entry, filled by a JSON binder that calls each setter for the key named
 * in its annotation; for example, "price_desc" goes into reward.
 */
package net.caltano.eliminate.earn;

import net.caltano.json.JsonProperty;

public final class GameItem {
    String title;
    String imageUrl;
    String reward;
    String taskId;

    @JsonProperty("product_icon") public void setImg(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("price_desc")
    public void setReward(String reward) {
        this.reward = reward;
    }

    @JsonProperty("id")
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }
}
