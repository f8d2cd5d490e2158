package net.caltano.conf.task;

import android.content.Context;
import android.text.TextUtils;

import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.reward2.RewardAdDialog;
import net.caltano.eliminate.reward2.RewardCountdownFragment;
import net.caltano.eliminate.reward2.RewardSimpleFragment;
import net.caltano.ui.BaseActivity;

/**
 * Shows a reward: a granted result (points or a text) in the result dialog, a task still to earn
 * in the reward screen, with the countdown and its ad unless the user chose no ads.
 */
public final class TaskLauncher {

    public static void launch(Context context, RewardTask task) {
        if (task.getPoints() > 0 || !TextUtils.isEmpty(task.getDesc())) {
            BaseActivity.showFragmentAlpha(RewardAdDialog.newInstance(task));
        } else if (UserContext.obtainInstance(context).isAdFree()) {
            BaseActivity.showFragmentAlpha(RewardSimpleFragment.newInstance(task));
        } else {
            BaseActivity.showFragmentAlpha(RewardCountdownFragment.newInstance(task));
        }
    }
}
