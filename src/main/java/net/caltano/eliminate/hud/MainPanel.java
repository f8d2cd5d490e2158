/*
 * Drives the game screen's heads-up panel. The constructor looks up its text views, progress bar
 * and entry views, wires them all to this one click handler, and registers the panel with the
 * UserContext and GameState singletons. Those objects then push points, reward-counter, level,
 * score and match events into the listener methods, which rewrite the texts and show or hide
 * entries. Clicks become deep-link navigation or launched RewardTask objects. The three pop views
 * are revealed by shakeViews and hidden again when tapped.
 */
package net.caltano.eliminate.hud;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.caltano.conf.NumberFormatUtil;
import net.caltano.conf.game.GameState;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.task.TaskLauncher;
import net.caltano.conf.user.RewardCounter;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.anim.ViewAnimations;
import net.caltano.eliminate.board.Cell;
import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class MainPanel implements View.OnClickListener, GameState.MatchListener, GameState.LevelListener, GameState.ScoreListener, UserContext.PointsListener, UserContext.RewardCounterListener {

    private final TextView comboText;
    private final TextView scoreText;
    private final TextView targetText;
    private final TextView coinText;
    private final ProgressBar progressBar;
    private final TextView balanceText;
    private final TextView levelText;
    private final TextView bonusText;

    UserContext userContext;
    GameState gameState;

    private final View gamesView;
    private final View inviteView;
    private final View bankView;
    private final View unfreezeView;
    /**
     * Last bank value shown in the bonus text. It starts at 0, so a first counter whose bank is 0
     * shows no bonus.
     */
    private float lastAmount;

    /**
     * Three reward bubbles in layout order. shakeViews reveals them from index 0 upward.
     */
    View[] popViews;

    public MainPanel(View root) {
        Context context = root.getContext();
        userContext = UserContext.obtainInstance(context);
        gameState = GameState.getInstance(context);

        balanceText = root.findViewById(R.id.ey);
        levelText = root.findViewById(R.id.ff);
        comboText = root.findViewById(R.id.fi);
        scoreText = root.findViewById(R.id.fm);
        targetText = root.findViewById(R.id.fh);
        coinText = root.findViewById(R.id.fo);
        bonusText = root.findViewById(R.id.ez);
        progressBar = root.findViewById(R.id.progress);
        gamesView = root.findViewById(R.id.fp);
        inviteView = root.findViewById(R.id.fq);
        unfreezeView = root.findViewById(R.id.fr);
        bankView = root.findViewById(R.id.fs);

        root.findViewById(R.id.fg).setOnClickListener(this);
        root.findViewById(R.id.fe).setOnClickListener(this);
        root.findViewById(R.id.fn).setOnClickListener(this);

        gamesView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        unfreezeView.setOnClickListener(this);
        bankView.setOnClickListener(this);

        popViews = new View[]{
                root.findViewById(R.id.fj),
                root.findViewById(R.id.fk),
                root.findViewById(R.id.fl),
        };
        popViews[0].setOnClickListener(this);
        popViews[1].setOnClickListener(this);
        popViews[2].setOnClickListener(this);

        userContext.addPointsListener(this);
        userContext.addRewardCounterListener(this);
        gameState.addLevelListener(this);
        gameState.scoreListeners.add(this);
        gameState.addMatchListener(this);

        // Seeds the level and score displays from the current state, so they are filled without
        // waiting for a change event.
        onLevelChanged(gameState.level);
        onScoreChanged(gameState.score);
    }

    @Override
    public final void onPointsChanged(float newBalance) {
        balanceText.setText(NumberFormatUtil.formatTwoDecimals(newBalance));
    }

    @Override
    public final void onLevelChanged(int newLevel) {
        levelText.setText(String.valueOf(newLevel));
        targetText.setText("1000");
        comboText.setText("分数越高，过关红包越大！");

        // The games entry appears only from level 8 upward and only while video is enabled.
        gamesView.setVisibility(gameState.level >= 8 && userContext.isVideoEnabled() ? View.VISIBLE : View.GONE);

        // The unfreeze entry takes the place of the invite entry while it is offered
        boolean unfreezeShown = userContext.getBoolean("unfreeze_enable", true) && !userContext.isUnfrozen();
        if (unfreezeShown) {
            unfreezeView.setVisibility(View.VISIBLE);
            inviteView.setVisibility(View.GONE);
        } else {
            unfreezeView.setVisibility(View.GONE);
            inviteView.setVisibility(userContext.isInviteEnabled() ? View.VISIBLE : View.GONE);
        }
        // The bank entry is hidden whenever the pure flag is set; without that flag it defaults to
        // shown.
        bankView.setVisibility(userContext.getBoolean("pure", false) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onMatch(final List<Cell> cells) {
        int count = cells.size();
        // The combo score is (count-1) squared times 10. A 4-cell match gives 3*30 = 90, and a
        // 1-cell match gives 0.
        comboText.setText(count + "连消" + ((count - 1) * ((count - 1) * 10)) + "分");
        final View text = comboText;
        // Both axes scale from 1.2 back to 1.0 together over 300 ms, so the combo text pops once
        // for each match.
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(text, "scaleX", 1.2f, 1.0f);
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(text, "scaleY", 1.2f, 1.0f);
        animator.play(scaleUp).with(scaleDown);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public final void onRewardCounterChanged(RewardCounter rewardCounter) {
        coinText.setText(rewardCounter.level + "");
        // Only a change in the bank amount reveals the bonus text before it fades out. Repeated
        // callbacks with the same bank leave it alone.
        if (rewardCounter.bank != lastAmount) {
            lastAmount = rewardCounter.bank;
            bonusText.setText(NumberFormatUtil.toScaledString(lastAmount));
            bonusText.setVisibility(View.VISIBLE);
            ViewAnimations.fadeOut(bonusText, 2000, 5000);
        }
    }

    @Override
    public final void onScoreChanged(int newScore) {
        scoreText.setText(String.valueOf(newScore));
        // Progress is a percentage of the fixed 1000 target, computed with integer division: 450
        // gives 45 and 999 gives 99.
        progressBar.setProgress(newScore * 100 / 1000);
    }

    /**
     * Reveals up to count pop views from the start of the array, so count 0 shows none and
     * anything from 3 up shows all three. Views that are already visible are skipped, so their
     * running shake is not restarted.
     */
    public final void shakeViews(int count) {
        for (int i = 0; i < popViews.length; i++) {
            if (i >= count) break;
            View view = popViews[i];
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                View target = popViews[i];
                // The duration is 500 to 699 ms, because Math.random stays below 1 and the cast
                // truncates. This puts the bubbles out of step with each other.
                shakeView(target, 500 + (int) (200 * Math.random()));
            }
        }
    }

    private void shakeView(View target, int duration) {
        float px = ViewHelper.dpToPx(target.getContext(), 5);
        // Moves the view vertically between -5dp and +5dp, reversing forever until clearAnimation
        // is called in onClick.
        Animation animation = new TranslateAnimation(0, 0, -px, px);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Clearing first replaces any animation already running on the view.
        target.clearAnimation();
        target.startAnimation(animation);
    }

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        // All clicks are ignored while input is blocked.
        if (gameState.isInputBlocked()) return;
        switch (v.getId()) {
            case R.id.fg:
                DeepLinkRouter.openLink(context, "settings");
                break;
            case R.id.fp:
                DeepLinkRouter.openLink(context, "games_page");
                break;
            case R.id.fn:
                // The level reward task is launched only when the reward counter level is above 0.
                if (userContext.rewardCounter.level > 0 && UserContext.obtainInstance(context).rewardCounter.level >= 0) {
                    RewardTask task = new RewardTask();
                    task.setType("level");
                    task.setVideo(true);
                    TaskLauncher.launch(context, task);
                }
                break;
            case R.id.fs:
                DeepLinkRouter.openLink(context, "bank");
                break;
            case R.id.fe:
                DeepLinkRouter.openLink(context, "withdraw");
                break;
            case R.id.fj:
            case R.id.fk:
            case R.id.fl:
                // A tapped pop view stops shaking and hides, so shakeViews can reveal it again
                // later. A video pop reward task is then launched.
                v.clearAnimation();
                v.setVisibility(View.GONE);
                RewardTask task = new RewardTask();
                task.setType("pop");
                task.setVideo(true);
                TaskLauncher.launch(context, task);
                break;
            case R.id.fq:
                DeepLinkRouter.openLink(context, "invite");
                break;
            case R.id.fr:
                DeepLinkRouter.openLink(context, "unfreeze");
                break;
        }
    }
}
