package net.caltano.reward;

import android.os.Bundle;

import net.caltano.ads.conf.RewardAdController;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.RewardBaseInfo;
import net.caltano.conf.user.UserApi;
import net.caltano.ui.BaseFragment;

/**
 * A screen that pays a reward after a rewarded video: {@code mAdController.playVideo()} plays the
 * video of the slot {@code mSpotName}, and its reward calls {@link #onReward()}, which hands the task
 * (with the video's ecpm, and whether the ad was clicked) to its own listener or posts it to the
 * server ({@code reward/<type>/}).
 */
public abstract class BaseRewardFragment extends BaseFragment
        implements DataLoadedListener, RewardAdController.RewardClickListener {

    public RewardBaseInfo mRewardTask;
    public String mSpotName;
    public RewardAdController mAdController;

    protected abstract RewardBaseInfo restoreRewardInfo(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mRewardTask = restoreRewardInfo(savedInstanceState);
            mSpotName = savedInstanceState.getString("spot");
        }
        reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mRewardTask.save(outState);
        outState.putString("spot", mSpotName);
    }

    /**
     * Ready for another video: a controller pays at most once.
     */
    public void reset() {
        mAdController = new RewardAdController(getContext(), this, mSpotName);
    }

    @Override
    public void onClick() {
        mRewardTask.setClicked(true);
    }

    @Override
    public void onReward() {
        if (mAdController.rewardAd != null) {
            mRewardTask.setEcpm(mAdController.rewardAd.getEcpm());
        }
        if (!mRewardTask.onReward(this, mRewardTask)) {
            new UserApi(getContext(), this).onTaskRewarded((RewardTask) mRewardTask);
        }
    }

    @Override
    public void onDataLoaded(int code) {
    }

    @Override
    public boolean onBackPressed() {
        return close();
    }
}
