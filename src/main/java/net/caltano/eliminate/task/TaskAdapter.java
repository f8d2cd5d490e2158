/*
 * Binds task items to rows that show an HTML title, a progress bar with count text, and an action
 * button whose label and state follow completion and the enabled flag.
 */
package net.caltano.eliminate.task;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import net.caltano.util.ViewHelper;

public final class TaskAdapter extends RecyclerView.Adapter {
    List<TaskItem> items;

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        TaskViewHolder holder = (TaskViewHolder) baseHolder;
        TaskItem item = holder.item = items.get(position);
        ViewHelper.setHtmlText(holder.titleView, item.title);
        // Small targets use the raw count as the bar range, and larger ones are scaled to a
        // percent: progress 125 of target 500 gives 125 * 100 / 500 = 25.
        if (item.target < 100) {
            holder.progressBar.setMax(item.target);
            holder.progressBar.setProgress(item.getProgress());
        } else {
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress((int) (item.getProgress() * 100.0F / item.target));
        }
        holder.progressText.setText(String.format(
                "%d/%d", item.getProgress(), item.target));
        // Holders are recycled, so selected and enabled are reset before the row's state is
        // applied.
        holder.actionButton.setSelected(false);
        holder.actionButton.setEnabled(true);
        if (!item.isComplete()) {
            holder.actionButton.setText("前往");
        } else if (item.enabled) {
            holder.actionButton.setText("领取");
            holder.actionButton.setSelected(true);
        } else {
            holder.actionButton.setText("已完成");
            holder.actionButton.setEnabled(false);
        }
    }

}
