/*
 * Binds payout history records to rows: title, signed amount coloured by sign, and date.
 * HistoryFragment assigns items directly; until then it is null and the count is zero.
 */
package net.caltano.eliminate.history;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import net.caltano.conf.NumberFormatUtil;

public final class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
    List<HistoryItem> items;

    @Override
    public final int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public final HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(HistoryViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        holder.titleView.setText(item.title);
        // Positive amounts get a "+" prefix and one colour. Zero and negative amounts get the
        // other colour and whatever sign the formatter gives.
        if (item.points > 0) {
            holder.pointsView.setTextColor(0xff399407);
            holder.pointsView.setText("+" + NumberFormatUtil.formatYuan(item.points));
        } else {
            holder.pointsView.setTextColor(0xfff87205);
            holder.pointsView.setText(NumberFormatUtil.formatYuan(item.points));
        }
        holder.dateView.setText(item.date);
    }
}
