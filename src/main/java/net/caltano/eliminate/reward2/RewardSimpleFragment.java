/*
 * Presents the same reward offer as RewardCountdownFragment but with no countdown. The close view
 * is wired as soon as the view exists, and back is left to the base class. onViewCreated picks the
 * artwork by task type and styles the action button for a video or a direct reward. Tapping the
 * button plays a video through the inherited ad controller or grants the reward immediately. The
 * screen hides itself after data loads with a non-negative code, closes on a rewarded deep link,
 * and opens the reset link when a level task is destroyed.
 */
package net.caltano.eliminate.reward2;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.RewardBaseInfo;
import net.caltano.eliminate.anim.ViewAnimations;
import net.caltano.hlzzx.R;
import net.caltano.reward.BaseRewardFragment;

public final class RewardSimpleFragment extends BaseRewardFragment implements View.OnClickListener {
    private TextView actionText;


    public static RewardSimpleFragment newInstance(RewardTask rewardTask) {
        RewardSimpleFragment instance = new RewardSimpleFragment();
        // Free tasks are forced to non-video before the fragment reads isVideo, which decides the
        // button look and the click path.
        if (rewardTask.isFree()) rewardTask.setVideo(false);
        instance.mRewardTask = rewardTask;
        instance.mSpotName = rewardTask.getType();
        return instance;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.au;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ag:
                close();
                break;
            case R.id.f0:
                // Video tasks play through the ad controller. Otherwise the reward is granted at
                // once.
                if (mRewardTask.isVideo()) {
                    mAdController.playVideo();
                } else {
                    onReward();
                }
                break;
        }
    }

    @Override
    public final void onDataLoaded(int errorCode) {
        super.onDataLoaded(errorCode);
        if (errorCode >= 0) {
            // Non-negative load codes hide the view but keep its layout space.
            getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onDeeplink(Uri deeplink, String from) {
        super.onDeeplink(deeplink, from);
        // Closes on a deep link whose action query parameter is rewarded.
        if ("rewarded".equals(deeplink.getQueryParameter("action"))) {
            close();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        String type = ((RewardTask) mRewardTask).getType();
        if ("level".equals(type)) {
            // Leaving a level reward opens the reset link.
            DeepLinkRouter.openLink(getContext(), "reset");
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        actionText.clearAnimation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The pulse runs only while the fragment is resumed. onPause clears it, so it starts fresh
        // on the next resume.
        ViewAnimations.pulse(actionText, 500, 1.1f);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView image = view.findViewById(R.id.g_);
        final String type = ((RewardTask) mRewardTask).getType();
        // Types not listed here keep the layout's default image.
        switch (type) {
            case "level":
                image.setImageResource(R.mipmap.bw);
                break;
            case "eliminate":
                image.setImageResource(R.mipmap.bv);
                break;
            case "sign":
                image.setImageResource(R.mipmap.by);
                break;
            case "task":
            case "click":
                image.setImageResource(R.mipmap.bz);
                break;
            case "pop":
                image.setImageResource(R.mipmap.bx);
                break;
        }


        actionText = view.findViewById(R.id.f0);
        actionText.setOnClickListener(this);
        // The close view is clickable immediately, unlike the countdown variant.
        view.findViewById(R.id.ag).setOnClickListener(this);

        // Video tasks show only a background image with no text; other tasks get the no-video
        // label and a different background.
        if (mRewardTask.isVideo()) {
            actionText.setText(null);
            actionText.setBackgroundResource(R.mipmap.bq);
        } else {
            actionText.setText("无需看视频");
            actionText.setBackgroundResource(R.mipmap.bp);
        }
    }


    @Override
    protected final RewardBaseInfo restoreRewardInfo(Bundle savedInstanceState) {
        // Rebuilds the RewardTask from the saved bundle for the base class.
        return new RewardTask(savedInstanceState);
    }
}
