/*
 * Adapts withdrawal tiers to a RecyclerView. Each row shows progress toward the tier's points
 * target, its amount text and description, and an action button whose label and selected state
 * follow isComplete.
 */
package net.caltano.eliminate.reward;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import net.caltano.conf.NumberFormatUtil;
import net.caltano.util.ViewHelper;

public final class IncomeAdapter extends RecyclerView.Adapter<IncomeViewHolder> {
    List<IncomeItem> items;

    public IncomeAdapter() {
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final IncomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IncomeViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(IncomeViewHolder holder, int position) {
        final IncomeItem item = items.get(position);
        holder.item = item;
        final float points = item.points;
        int maxProgress = NumberFormatUtil.toScaledInt(points);
        int currentProgress = NumberFormatUtil.toScaledInt(item.usable);
        // Clamping keeps the bar and label at the target once usable exceeds it; for example,
        // scaled values 700 and 500 show 500/500 and 100%.
        if (currentProgress > maxProgress) {
            currentProgress = maxProgress;
        }
        // With scaled values 300 and 500 this gives 60. When the target scales to 0, the float
        // division yields NaN, which the cast turns into 0.
        int progress = (int) (currentProgress * 100.0f / maxProgress);
        holder.progressBar.setProgress(progress);
        holder.progressBar.setMax(100);
        holder.progressLabel.setText(currentProgress + "/" + maxProgress);
        String title = NumberFormatUtil.formatWan(points);
        title += ",提现" + NumberFormatUtil.formatYuan(points);
        holder.titleText.setText(title);
        ViewHelper.setHtmlText(holder.descText, item.desc);
        holder.actionButton.setSelected(item.isComplete());
        if (!item.isComplete()) {
            holder.actionButton.setText("去完成");
        } else {
            holder.actionButton.setText("提现");
        }
    }
}
