/*
 * Wires a panel of tappable views to deep links and to a tap-counting reward, keeping a progress
 * bar and a slots entry in step with UserContext and GameState. The constructor registers with
 * both, then calls each callback once so the views start from the current state. Taps on the icon
 * advance a counter and report a "click" reward task on every seventh tap. Every tap is dropped
 * while GameState reports input blocked.
 */
package net.caltano.eliminate.hud;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.caltano.conf.game.GameState;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.RewardCounter;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.hlzzx.R;

public final class BonusPanel implements View.OnClickListener,
        GameState.LevelListener, UserContext.RewardCounterListener {

    /**
     * GameFragment.onDestroy reads this field and manager to remove this panel's listeners.
     */
    UserContext userContext;
    GameState manager;
    private View slotsView;
    private ImageView icon;
    private ProgressBar progress;
    /**
     * Taps on the icon since this panel was built; the bar shows clicks % 7.
     */
    private int clicks;

    public BonusPanel(View view) {
        Context context = view.getContext();
        userContext = UserContext.obtainInstance(context);
        manager = GameState.getInstance(context);
        icon = (ImageView) view.findViewById(R.id.g4);
        progress = (ProgressBar) view.findViewById(R.id.g5);
        slotsView = view.findViewById(R.id.g3);
        // A max of 6 matches clicks % 7, whose values run 0 to 6, so the bar is full after the
        // sixth tap and empty again after the seventh.
        progress.setMax(6);

        view.findViewById(R.id.g1).setOnClickListener(this);
        view.findViewById(R.id.g2).setOnClickListener(this);
        view.findViewById(R.id.fb).setOnClickListener(this);
        slotsView.setOnClickListener(this);
        icon.setOnClickListener(this);

        userContext.addRewardCounterListener(this);
        manager.addLevelListener(this);

        // Both callbacks are called by hand, so the views match state that existed before any
        // change is reported.
        onRewardCounterChanged(userContext.rewardCounter);
        onLevelChanged(manager.level);
    }

    @Override
    public final void onLevelChanged(int level) {
        // Reads manager.level rather than the argument; the slots entry shows from level 10 on,
        // and only while slots are enabled.
        slotsView.setVisibility(manager.level >= 10
                && userContext.isSlotsEnabled()
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onRewardCounterChanged(RewardCounter counter) {
        // Reads the counter from userContext, not the argument; with no clicks left, the bar is
        // hidden but keeps its space, and the icon stops taking taps.
        if (userContext.rewardCounter.click <= 0) {
            progress.setVisibility(View.INVISIBLE);
            icon.setEnabled(false);
        } else {
            progress.setProgress(clicks % 7);
            progress.setVisibility(View.VISIBLE);
            icon.setEnabled(true);
        }
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();
        // Every tap is ignored while input is blocked.
        if (manager.isInputBlocked()) {
            return;
        }
        switch (view.getId()) {
            case R.id.g1:
                DeepLinkRouter.openLink(context, "task");
                return;
            case R.id.g2:
                DeepLinkRouter.openLink(context, "sign");
                return;
            case R.id.fb:
                DeepLinkRouter.openLink(context, "lottery");
                return;
            case R.id.g3:
                DeepLinkRouter.openLink(context, "slots");
                return;
            case R.id.g4:
                clicks++;
                int barProgress = clicks % 7;
                progress.setProgress(barProgress);
                // barProgress is 0 on taps 7, 14, 21 and so on, which is when the reward task is
                // sent.
                if (barProgress == 0) {
                    UserApi userApi = new UserApi(context);
                    RewardTask task = new RewardTask();
                    task.setType("click");
                    userApi.onTaskRewarded(task);
                }
                break;
        }
    }
}
