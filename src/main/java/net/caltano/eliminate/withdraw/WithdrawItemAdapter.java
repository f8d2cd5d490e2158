/*
 * Binds withdrawal options into grid rows and keeps a single selection. Each bound holder reports
 * taps here; onItemSelected moves the selected flag, rebinds every row and forwards the choice to
 * the listener. WalletFragment fills items and selected directly and sets itself as the listener.
 */
package net.caltano.eliminate.withdraw;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class WithdrawItemAdapter extends RecyclerView.Adapter implements WithdrawItemHolder.ItemSelectListener {

    List<WithdrawItem> items;
    WithdrawItem selected;

    WithdrawItemHolder.ItemSelectListener listener;

    @Override
    public int getItemCount() {
        // A null list, before the first response, shows an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WithdrawItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WithdrawItemHolder itemHolder = (WithdrawItemHolder) holder;
        WithdrawItem item = items.get(position);
        itemHolder.item = item;
        itemHolder.titleView.setText(item.title);
        // The tag text appears only when the option has a tag.
        if (!TextUtils.isEmpty(item.tag)) {
            itemHolder.tagView.setText(item.tag);
            itemHolder.tagView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.tagView.setVisibility(View.GONE);
        }
        // Disabled items are still shown and still take taps (the holder shows their tag); their
        // state reaches the row's look through setActivated.
        itemHolder.itemView.setActivated(!item.enabled);
        itemHolder.itemView.setSelected(item.selected);
        // Each bind points the holder back at this adapter so its taps go through the
        // single-selection logic.
        itemHolder.listener = this;
    }

    @Override
    public void onItemSelected(WithdrawItem item) {
        // Clearing every flag first leaves one selected option, and the full rebind updates each
        // row's selected state. The listener is called without a null check, so it must be set
        // before any row can be tapped.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        item.setSelected(true);
        selected = item;
        notifyDataSetChanged();
        listener.onItemSelected(item);
    }
}
