/*
 * Runs a three-reel slot machine reward screen. The spin button plays a video through the ad
 * controller. A result arrives through onLottery and is spun either from onDataLoaded, if the
 * fragment is resumed, or later from onResume. When the last reel stops, onAnimationEnd launches
 * the stored reward and clears it. The user context's reward counter drives the button label, its
 * enabled state and the remaining-spins text. A listener for it is registered in onViewCreated and
 * removed in onDestroy.
 */
package net.caltano.eliminate.slots;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.task.RewardTask;
import net.caltano.conf.task.TaskLauncher;
import net.caltano.conf.user.RewardBaseInfo;
import net.caltano.conf.user.RewardCounter;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.anim.ViewAnimations;
import net.caltano.eliminate.dialog.CountdownButton;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;
import net.caltano.reward.BaseRewardFragment;
import net.caltano.ui.BaseActivity;
import net.caltano.util.ViewHelper;

public final class SlotsFragment extends BaseRewardFragment implements Animator.AnimatorListener,
        View.OnClickListener, UserContext.RewardCounterListener {
    private SlotsView[] slotViews;
    private SlotsRewardInfo rewardInfo;
    private View spinButton;
    private TextView actionText, remainText;
    private List<Integer> defaultSlots;
    private CountdownButton closeCountdown;
    private UserContext userContext;

    /**
     * Marks this spot as a video-backed "slots" reward task, so the base class treats it as a
     * rewarded-video spot.
     */
    public SlotsFragment() {
        mSpotName = "slots";
        mRewardTask = new RewardTask();
        ((RewardTask) mRewardTask).setType("slots");
        mRewardTask.setVideo(true);
        defaultSlots = new ArrayList<>();
        defaultSlots.add(1);
        defaultSlots.add(1);
        defaultSlots.add(1);
    }

    /**
     * All reels start at 2.5, the centred symbol 2, and end at 24.5 + result. For result 3 the
     * reel stops at 27.5: (int) 27.5 = 27, and 27 % 6 = 3, so symbol 3 sits centred. Because 24 is
     * a multiple of six, results 0 to 5 map straight onto SlotsView's images. Reels start 0, 500
     * and 1000 ms apart and each runs 3000 ms. Reel 2 therefore always finishes last, at 4000 ms,
     * and that is why only it gets the listener.
     */
    private void spinSlot(int index, int result, Animator.AnimatorListener listener) {
        // Runs through several full turns and stops on the symbol given by result
        ObjectAnimator animator = ObjectAnimator.ofFloat(slotViews[index], "position", 2.5F, 24.5F + result);
        animator.setDuration(3000);
        animator.setStartDelay(index * 500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public final void onRewardCounterChanged(RewardCounter rewardCounter) {
        if (rewardCounter.slots > 0) {
            actionText.setText("开始摇奖");
            spinButton.setEnabled(true);
            ViewAnimations.pulse(spinButton, 700L, 1.05f);
        } else {
            actionText.setText("明天继续");
            spinButton.setEnabled(false);
        }
        remainText.setText("剩余: " + rewardCounter.slots + "次");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ay;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Enabled again only while chances are left.
        onRewardCounterChanged(userContext.rewardCounter);
        // rewardInfo is cleared after launching so that a later onResume or onDataLoaded does not
        // spin the same result again.
        TaskLauncher.launch(getContext(), rewardInfo);
        rewardInfo = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f0:
                // Clears any view Animation attached to the button once the video is requested.
                mAdController.playVideo();
                spinButton.clearAnimation();
                break;
            case R.id.ah:
            case R.id.ag:
                close();
                break;
            case R.id.gt:
                BaseActivity.showFragmentAlpha(new SlotsRulesFragment());
                break;
        }
    }

    @Override
    public void onDataLoaded(int result) {
        // The base class handles the loaded data first, which can deliver a result through
        // onLottery.
        super.onDataLoaded(result);
        // Spins only while resumed. Otherwise onResume starts the spin.
        if (isResumed() && rewardInfo != null) {
            spin();
        }
    }

    @Override
    public void onDeeplink(Uri uri, String from) {
        super.onDeeplink(uri, from);
        String action = uri.getQueryParameter("action");
        // Only action=rewarded triggers the inherited reset. Other deeplinks just pass through to
        // super.
        if ("rewarded".equals(action)) {
            reset();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Without this the user context would keep calling onRewardCounterChanged on views of a
        // destroyed fragment.
        userContext.removeRewardCounterListener(this);
        if (closeCountdown != null) {
            closeCountdown.cancel();
        }
    }

    @JsonProperty("list")
    public void onLottery(SlotsRewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a result that was stored while the fragment was not resumed.
        if (rewardInfo != null) {
            spin();
        }
    }

    /**
     * Needs a non-null rewardInfo holding at least three results, one per reel; fewer makes get
     * throw. The button stays disabled until onAnimationEnd checks the counter again.
     */
    private void spin() {
        spinButton.setEnabled(false);
        List<Integer> slots = rewardInfo.getSlots();
        spinSlot(0, slots.get(0), null);
        spinSlot(1, slots.get(1), null);
        spinSlot(2, slots.get(2), this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userContext = UserContext.obtainInstance(view.getContext());
        spinButton = view.findViewById(R.id.f0);
        actionText = (TextView) spinButton.findViewById(R.id.f1);
        remainText = (TextView) spinButton.findViewById(R.id.h5);
        slotViews = new SlotsView[]{
                (SlotsView) view.findViewById(R.id.gq),
                (SlotsView) view.findViewById(R.id.gr),
                (SlotsView) view.findViewById(R.id.gs),
        };
        view.findViewById(R.id.ag).setOnClickListener(this);
        view.findViewById(R.id.ah).setOnClickListener(this);
        view.findViewById(R.id.gt).setOnClickListener(this);
        view.findViewById(R.id.gp).setOnClickListener(this);
        spinButton.setOnClickListener(this);

        closeCountdown = new CountdownButton((ImageView) view.findViewById(R.id.ag));

        userContext.addRewardCounterListener(this);
        // Applies the current counter right away, since the listener only fires on later changes.
        onRewardCounterChanged(userContext.rewardCounter);

        // Fills the display texts from user-context strings, falling back to the given defaults
        // when a key is absent.
        ViewHelper.setTextIfNotEmpty(view, R.id.g3, userContext.getString("slots_draw", "3655599"));
        ViewHelper.setTextIfNotEmpty(view, R.id.gd, userContext.getString("slots_draw_username", "张三"));
        ViewHelper.setTextIfNotEmpty(view, R.id.go, userContext.getString("slots_draw_total", "179,509,781"));
    }

    @Override
    protected RewardBaseInfo restoreRewardInfo(Bundle data) {
        return new RewardTask(data);
    }
}
