/*
 * Holds one task row's views and handles taps on the row: a bound reward is claimed, and otherwise
 * an incomplete task follows its deeplink.
 */
package net.caltano.eliminate.task;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.hlzzx.R;

import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.TaskLauncher;
import net.caltano.util.ApkInstaller;
import net.caltano.util.ViewHelper;

public final class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView titleView = (TextView) itemView.findViewById(R.id.title);
    TextView actionButton = (TextView) itemView.findViewById(net.caltano.hlzzx.R.id.f0);
    ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
    TextView progressText = (TextView) itemView.findViewById(net.caltano.hlzzx.R.id.gu);
    /**
     * Set by the adapter on each bind; clicks act on this item.
     */
    TaskItem item;

    public TaskViewHolder(ViewGroup parent) {
        // The whole row takes clicks, not just the action button.
        super(ViewHelper.inflateLayout(parent, net.caltano.hlzzx.R.layout.ba));
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        // A bound reward takes precedence. Video tasks go through the launcher, others are handed
        // straight to the task's listener, which claims them and reloads the lists.
        if (item.reward != null) {
            if (item.video) {
                TaskLauncher.launch(context, item.reward);
            } else {
                item.reward.getOnRewardListener().onRewarded(item.reward);
            }
        } else {
            // A complete task without a reward, or a task with no deeplink, does nothing.
            if (!item.isComplete() && !TextUtils.isEmpty(item.deeplink)) {
                Uri uri = Uri.parse(item.deeplink);
                // For /open links, a launchable pkg marks progress locally: with target 1, setting
                // the count to 1 makes the task complete, and onResume then binds its reward.
                if ("/open".equals(uri.getPath())) {
                    String pkg = uri.getQueryParameter("pkg");
                    if (ApkInstaller.hasLaunchablePackage(context, new String[]{pkg})) {
                        item.setValue(1);
                    }
                } else {
                    // Other links first open the back link, then the task's own link.
                    DeepLinkRouter.openLink(context, "back");
                }
                // Runs for both branches, after any local progress update.
                DeepLinkRouter.handleDeepLink(context, item.deeplink);
            }
        }
    }
}
