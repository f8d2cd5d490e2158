package net.caltano.reward.unfreeze;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.RewardBaseInfo;
import net.caltano.conf.user.UserApi;
import net.caltano.hlzzx.R;
import net.caltano.reward.BaseRewardFragment;

/**
 * Unfreezes the account after a rewarded video ({@code unfreeze/}).
 */
public final class UnfreezeFragment extends BaseRewardFragment implements View.OnClickListener {

    public UnfreezeFragment() {
        mSpotName = "unfreeze";
        RewardTask task = new RewardTask();
        task.setType("unfreeze");
        task.setVideo(true);
        mRewardTask = task;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.unfreeze;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.unfreeze_video).setOnClickListener(this);
        view.findViewById(R.id.unfreeze_help).setOnClickListener(this);
        view.findViewById(R.id.unfreeze_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unfreeze_video) {
            mAdController.playVideo();
        } else if (id == R.id.unfreeze_help) {
            DeepLinkRouter.openLink(v.getContext(), "unfreeze_help");
        } else {
            close();
        }
    }

    @Override
    public void onReward() {
        if (mAdController.rewardAd != null) {
            mRewardTask.setEcpm(mAdController.rewardAd.getEcpm());
        }
        new UserApi(getContext(), this).onVideoRewarded(mRewardTask);
    }

    /**
     * Closes when the result dialog the server's answer opened is closed (it sends action=rewarded).
     */
    @Override
    public void onDeeplink(Uri deeplink, String from) {
        super.onDeeplink(deeplink, from);
        if ("rewarded".equals(deeplink.getQueryParameter("action"))) {
            close();
        }
    }

    @Override
    protected RewardBaseInfo restoreRewardInfo(Bundle savedInstanceState) {
        return new RewardTask(savedInstanceState);
    }
}
