package net.caltano.conf.task;

import android.os.Bundle;
import android.support.annotation.Keep;

import net.caltano.conf.user.RewardBaseInfo;
import net.caltano.json.JsonProperty;

/**
 * A reward: a task still to earn (type, video or not), or a result the server granted (points,
 * desc, button, the link it opens after). Filled from a {@code reward&type=...} link or the
 * server's "reward".
 */
@Keep
public class RewardTask extends RewardBaseInfo<RewardTask> {
    private String type;
    private String id;
    private boolean free;
    private float points;
    private String desc;
    private String button;
    private String deeplink;
    private boolean interstitial;

    @Keep
    public RewardTask() {
    }

    public RewardTask(Bundle data) {
        super(data);
        if (data != null) {
            type = data.getString("type");
            id = data.getString("id");
            free = data.getBoolean("free");
        }
    }

    @Override
    public void save(Bundle data) {
        super.save(data);
        data.putString("type", type);
        data.putString("id", id);
        data.putBoolean("free", free);
    }

    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * A free task is claimed without a video.
     */
    public boolean isFree() {
        return free;
    }

    @JsonProperty("free")
    public void setFree(boolean free) {
        this.free = free;
    }

    public float getPoints() {
        return points;
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        this.points = points;
    }

    public String getDesc() {
        return desc;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButton() {
        return button;
    }

    @JsonProperty("button")
    public void setButton(String button) {
        this.button = button;
    }

    public String getDeeplink() {
        return deeplink;
    }

    @JsonProperty("deeplink")
    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public boolean hasInterstitialAd() {
        return interstitial;
    }

    @JsonProperty("inter")
    public void setInterstitialAd(boolean interstitial) {
        this.interstitial = interstitial;
    }
}
