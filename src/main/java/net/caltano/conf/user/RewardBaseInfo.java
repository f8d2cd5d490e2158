package net.caltano.conf.user;

import android.os.Bundle;
import android.support.annotation.Keep;

import net.caltano.json.JsonProperty;
import net.caltano.ui.BaseFragment;

@Keep
public abstract class RewardBaseInfo<T extends RewardBaseInfo> {
    private boolean mVideo;
    private boolean mPlay;
    private int mEcpm;
    private boolean mClicked;
    private OnRewardListener<T> mOnRewardListener;
    public boolean mClose = true;

    public interface OnRewardListener<T> {
        void onRewarded(T rewardBase);
    }

    @Keep
    public RewardBaseInfo() {

    }

    public RewardBaseInfo(Bundle data) {
        if (data != null) {
            setPlay(data.getBoolean("play"));
            setVideo(data.getBoolean("video"));
            setClicked(data.getBoolean("clicked"));
        }
    }

    public int getEcpm() {
        return mEcpm;
    }

    public boolean isClicked() {
        return mClicked;
    }

    public boolean isPlay() {
        return mPlay;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public boolean onReward(BaseFragment fragment, T reward) {
        if (mOnRewardListener != null) {
            if (mClose) {
                fragment.close();
            }
            mOnRewardListener.onRewarded(reward);
            return true;
        }
        return false;
    }

    public void save(Bundle data) {
        data.putBoolean("play", isPlay());
        data.putBoolean("video", isVideo());
        data.putBoolean("clicked", isClicked());
    }

    public void setClicked(boolean clicked) {
        mClicked = clicked;
    }

    public void setEcpm(int ecpm) {
        mEcpm = ecpm;
    }

    public OnRewardListener<T> getOnRewardListener() {
        return mOnRewardListener;
    }

    public void setOnRewardListener(OnRewardListener onRewardListener) {
        this.mOnRewardListener = onRewardListener;
    }

    @JsonProperty("play")
    public void setPlay(boolean play) {
        mPlay = play;
    }

    @JsonProperty("video")
    public void setVideo(boolean video) {
        mVideo = video;
    }
}
