/*
 * Adapts a list of history rows to a RecyclerView. The owning fragment replaces historyItems and
 * calls notifyDataSetChanged, and each bind copies title, date and status into a holder.
 */
package net.caltano.eliminate.reward;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public final class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    List<HistoryItem> historyItems;

    public HistoryAdapter() {
    }

    @Override
    public final int getItemCount() {
        // A null list, as before the first page loads, shows no rows.
        return historyItems == null ? 0 : historyItems.size();
    }

    @Override
    public final HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(HistoryViewHolder holder, int position) {
        final HistoryItem item = historyItems.get(position);
        holder.item = item;
        holder.titleText.setText(item.title);
        holder.dateText.setText(item.date);
        holder.statusText.setText(item.status);
    }

}
