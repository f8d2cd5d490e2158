/*
 * Holds one task parsed from JSON. Its count and target drive progress and completion, and the
 * fragment may attach a reward task once the task is claimable.
 */
package net.caltano.eliminate.task;

import net.caltano.conf.task.RewardTask;
import net.caltano.json.JsonProperty;

public final class TaskItem {
    String deeplink;
    boolean enabled;
    String id;
    String title;
    String type;
    RewardTask reward;
    /**
     * Stays true when the response omits video.
     */
    boolean video = true;
    private int value;
    int target;

    /**
     * Clamps the count to the target: count 7 with target 5 gives 5.
     */
    public final int getProgress() {
        return value > target ? target : value;
    }

    /**
     * Also true when both target and count are 0.
     */
    public final boolean isComplete() {
        return getProgress() >= target;
    }

    @JsonProperty("deeplink")
    public final void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    @JsonProperty("enabled")
    public final void setEnable(boolean enable) {
        enabled = enable;
    }

    @JsonProperty("id")
    public final void setId(String id) {
        this.id = id;
    }

    @JsonProperty("target")
    public final void setTarget(int target) {
        this.target = target;
    }

    @JsonProperty("title")
    public final void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("type")
    public final void setType(String type) {
        this.type = type;
    }

    /**
     * The count key fills value; the view holder also sets it locally.
     */
    @JsonProperty("count")
    public final void setValue(int value) {
        this.value = value;
    }

    @JsonProperty("video")
    public final void setVideo(boolean video) {
        this.video = video;
    }

}
