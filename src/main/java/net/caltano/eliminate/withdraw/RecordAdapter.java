/*
 * Lists withdrawal history records: WithdrawRecordFragment sets items and notifies the adapter,
 * and each row shows a record's title, date and status in a RecordViewHolder.
 */
package net.caltano.eliminate.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public final class RecordAdapter extends RecyclerView.Adapter {
    List<RecordItem> items;

    @Override
    public int getItemCount() {
        // Before the first response, items is null and the list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
        RecordItem item = items.get(position);
        // The holder keeps the bound record alongside its texts.
        recordViewHolder.item = item;
        recordViewHolder.titleView.setText(item.title);
        recordViewHolder.dateView.setText(item.date);
        recordViewHolder.statusView.setText(item.status);
    }
}
