/*
 * Runs a prize wheel screen: the spin button either plays a rewarded video or, once a lottery
 * result is held, rotates the wheel to the stop that result selects. The result arrives through
 * onLottery, and onDataLoaded or onResume start the spin. When the rotation ends, the result goes
 * to TaskLauncher and is cleared, so the next tap asks for a video again. The button's label,
 * enabled state and remaining count follow the shared UserContext reward counter, which this
 * fragment listens to from onViewCreated until onDestroy.
 */
package net.caltano.eliminate.lottery;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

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

public final class LotteryFragment extends BaseRewardFragment implements View.OnClickListener,
        Animation.AnimationListener,
        UserContext.RewardCounterListener {

    private View spinButton;
    private TextView spinLabel;
    private TextView remainingText;
    private View wheelView;

    private UserContext userContext;
    /**
     * Pending lottery result; while it is non-null, a tap, a data load or a resume turns the wheel
     * instead of asking for a video.
     */
    private LotteryRewardInfo rewardInfo;
    /**
     * Angle where the last spin left the wheel, kept in 0..359 so the next rotation starts where
     * the wheel visibly stopped.
     */
    private int currentAngle = 0;

    private CountdownButton closeCountdown;

    public LotteryFragment() {
        mSpotName = "lottery";
        mRewardTask = new RewardTask();
        ((RewardTask) mRewardTask).setType("lottery");
        mRewardTask.setVideo(true);
    }

    private void spin() {
        // The end angle is four full turns (24 * 60 = 1440 degrees) plus 60 degrees per result
        // step; a result of 2 gives 26 * 60 = 1560, four turns and then 120 degrees.
        int rotateAngle = (rewardInfo.getLottery() + 24) * 60;
        final View wheel = this.wheelView;
        // Pivots on the measured center, so the wheel must already be laid out to turn in place.
        float pX = wheel.getMeasuredWidth() / 2f;
        float pY = wheel.getMeasuredHeight() / 2f;
        RotateAnimation anim = new RotateAnimation(currentAngle, rotateAngle, pX, pY);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(3000);
        // Fill-after keeps the final rotation on screen after the animation ends, because a view
        // animation does not change the view's real rotation.
        anim.setFillAfter(true);
        anim.setAnimationListener(this);
        wheel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wheel.clearAnimation();
        wheel.startAnimation(anim);
        // Keeps only the remainder: after 1560 the wheel rests at 120, and the next spin starts
        // from there, so it does not jump.
        currentAngle = rotateAngle % 360;
    }

    @Override
    public void onRewardCounterChanged(RewardCounter counter) {
        // A true "pure" flag in the user context forces the no-chances state even when the counter
        // still has spins.
        if (!userContext.getBoolean("pure", false) && counter.lottery > 0) {
            spinLabel.setText("开启转盘");
            spinButton.setEnabled(true);
            // The pulse draws attention to the enabled button; onClick clears it.
            ViewAnimations.pulse(spinButton, 700L, 1.05f);
            remainingText.setText("剩余: " + counter.lottery + "次");
        } else {
            spinLabel.setText("明天继续");
            spinButton.setEnabled(false);
            remainingText.setText("剩余: 0次");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ap;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks taps while the wheel turns, so a second spin or video cannot start mid-rotation.
        spinButton.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Enabled again only while chances are left.
        onRewardCounterChanged(userContext.rewardCounter);
        // The result is handed on only after the wheel stops, then cleared so the next tap plays a
        // video.
        TaskLauncher.launch(getContext(), rewardInfo);
        rewardInfo = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ag:
            case R.id.ah:
                close();
                break;
            case R.id.f0:
                // When a result is already held, for example one that arrived while the screen was
                // paused, the tap only spins; otherwise the base class's ad controller plays a
                // video.
                if (rewardInfo != null) {
                    spin();
                } else {
                    mAdController.playVideo();
                }
                spinButton.clearAnimation();
                break;
        }
    }

    @Override
    public void onDataLoaded(int result) {
        super.onDataLoaded(result);
        // A result that arrives while the fragment is not resumed waits in rewardInfo until
        // onResume spins it.
        if (isResumed() && rewardInfo != null) {
            spin();
        }
    }

    @Override
    public void onDeeplink(Uri uri, String from) {
        super.onDeeplink(uri, from);
        String action = uri.getQueryParameter("action");
        if ("rewarded".equals(action)) {
            reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared UserContext from calling back into the views of a
        // destroyed fragment.
        userContext.removeRewardCounterListener(this);
        if (closeCountdown != null) {
            closeCountdown.cancel();
        }
    }

    @JsonProperty("list")
    public void onLottery(LotteryRewardInfo rewardInfo) {
        // Filled from the response's "list" property before onDataLoaded checks it.
        this.rewardInfo = rewardInfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A spin still turning when the screen was left goes on; only a pending one starts.
        Animation turning = wheelView.getAnimation();
        if (rewardInfo != null && (turning == null || turning.hasEnded())) {
            spin();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userContext = UserContext.obtainInstance(view.getContext());
        wheelView = view.findViewById(R.id.fb);
        spinButton = view.findViewById(R.id.f0);
        spinLabel = (TextView) spinButton.findViewById(R.id.f1);
        remainingText = (TextView) spinButton.findViewById(R.id.h5);
        view.findViewById(R.id.ag).setOnClickListener(this);
        view.findViewById(R.id.ah).setOnClickListener(this);
        spinButton.setOnClickListener(this);
        closeCountdown = new CountdownButton((ImageView) view.findViewById(R.id.ag));
        userContext.addRewardCounterListener(this);
        // Called once directly so the button reflects the current counter before any change
        // arrives.
        onRewardCounterChanged(userContext.rewardCounter);
    }

    @Override
    protected RewardBaseInfo restoreRewardInfo(Bundle savedInstanceState) {
        return new RewardTask(savedInstanceState);
    }
}
