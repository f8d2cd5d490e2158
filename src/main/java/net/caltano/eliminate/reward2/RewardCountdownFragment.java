/*
 * Presents a reward offer for a RewardTask whose close control unlocks only after a short
 * countdown. onViewCreated picks the artwork by task type, styles the action button for a video or
 * a direct reward, and starts tick. tick re-posts itself through timerHandler once a second until
 * remainingSeconds reaches zero, at which point the close icon becomes clickable. Tapping the
 * action button either plays a video through the inherited ad controller or grants the reward at
 * once, and a rewarded deep link closes the screen. close_enable picks which of the two close
 * icons is used and whether back does anything. onDestroy stops the countdown and releases the
 * feed ad.
 */
package net.caltano.eliminate.reward2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.reward.BaseRewardFragment;

import net.caltano.conf.ad.FeedAd;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.RewardBaseInfo;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.anim.ViewAnimations;
import net.caltano.hlzzx.R;

public final class RewardCountdownFragment extends BaseRewardFragment implements Handler.Callback, View.OnClickListener {

    private TextView actionText;

    /**
     * Seconds left before closing is allowed. Starting from 3 shows the 3, 2 and 1 images, then
     * the close image about three seconds after the first tick.
     */
    private int remainingSeconds = 3;
    private Handler timerHandler;
    private ImageView closeIcon;

    private FeedAd feedAd;
    private UserContext userContext;

    public static RewardCountdownFragment newInstance(RewardTask rewardTask) {
        RewardCountdownFragment instance = new RewardCountdownFragment();
        // Free tasks are forced to non-video, which later chooses both the button style and the
        // click path.
        if (rewardTask.isFree()) rewardTask.setVideo(false);
        instance.mRewardTask = rewardTask;
        instance.mSpotName = rewardTask.getType();
        return instance;
    }

    // Shows the remaining seconds on the close icon; once it reaches zero the icon becomes clickable
    private void tick() {
        if (remainingSeconds >= 3) {
            closeIcon.setImageResource(R.mipmap.bl);
        } else if (remainingSeconds == 2) {
            closeIcon.setImageResource(R.mipmap.bk);
        } else if (remainingSeconds == 1) {
            closeIcon.setImageResource(R.mipmap.bj);
        } else {
            if (userContext.getBoolean("close_enable", false)) {
                closeIcon.setImageResource(R.mipmap.r);
            } else {
                closeIcon.setImageResource(R.mipmap.bn);
            }
            closeIcon.setOnClickListener(this);
        }
        // Traced from 3: tick shows the 3 image and posts; after 1 s it shows 2, then 1. At 0 it
        // enables closing and posts nothing more, which ends the chain.
        if (remainingSeconds > 0) {
            remainingSeconds -= 1;
            timerHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.av;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                tick();
                break;
        }
        return false;
    }

    @Override
    public final boolean onBackPressed() {
        // Back is always consumed. It leaves the screen only when close_enable is on, even before
        // the countdown ends.
        if (userContext.getBoolean("close_enable", false)) {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ag:
            case R.id.ah:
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
        // Non-negative load codes hide the whole view while keeping its layout space.
        if (errorCode >= 0) {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onDeeplink(Uri deeplink, String from) {
        super.onDeeplink(deeplink, from);
        // Closes on a deep link whose action is rewarded, which is the same action value
        // RewardAdDialog raises when it is destroyed.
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
        if (feedAd != null) feedAd.release();
        // The countdown stops with the screen, so its ticks no longer reach dead views.
        if (timerHandler != null) timerHandler.removeMessages(1);
    }

    @Override
    public final void onPause() {
        super.onPause();
        actionText.clearAnimation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The pulse restarts on each resume because onPause clears it.
        ViewAnimations.pulse(actionText, 500, 1.1f);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        timerHandler = new Handler(this);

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
        // Video tasks show only a background image with no text; other tasks get the no-video
        // label and a different background.
        if (mRewardTask.isVideo()) {
            actionText.setText(null);
            actionText.setBackgroundResource(R.mipmap.bq);
        } else {
            actionText.setText("无需看视频");
            actionText.setBackgroundResource(R.mipmap.bp);
        }

        // userContext and closeIcon must both be set before the first tick below, which reads
        // them.
        userContext = UserContext.obtainInstance(getContext());
        if (userContext.isFeedEnabled()) {
            ViewGroup container = view.findViewById(R.id.ga);
            feedAd = new FeedAd(container, "countdown");
        }

        // close_enable chooses between the two close icon views. Both ids close the screen in
        // onClick.
        if (userContext.getBoolean("close_enable", false)) {
            closeIcon = view.findViewById(R.id.ah);
        } else {
            closeIcon = view.findViewById(R.id.ag);
        }

        // With countdown_enable off, the first tick enables closing at once and posts nothing.
        if (!userContext.getBoolean("countdown_enable", true)) {
            remainingSeconds = 0;
        }
        tick();

        // The feed ad load starts last, and only when the feed container was set up.
        if (feedAd != null) feedAd.load();
    }

    @Override
    protected final RewardBaseInfo restoreRewardInfo(Bundle savedInstanceState) {
        // Rebuilds the RewardTask from the saved bundle for the base class.
        return new RewardTask(savedInstanceState);
    }
}
