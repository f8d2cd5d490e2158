/*
 * Binds sign-in items to grid cells: each cell shows the item's id, mirrors its enabled and
 * selected flags on the sign view, and hides the done marker for selected items.
 */
package net.caltano.eliminate.signin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class SignInAdapter extends RecyclerView.Adapter {
    /**
     * Replaced wholesale by the fragment once data loads; null means an empty grid.
     */
    List<SignInItem> items;

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignInViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        SignInViewHolder holder = (SignInViewHolder) baseHolder;
        SignInItem item = holder.item = items.get(position);
        holder.idText.setText(String.valueOf(item.id));
        holder.signView.setEnabled(item.enabled);
        holder.signView.setSelected(item.selected);
        holder.doneView.setVisibility(item.selected ? View.GONE : View.VISIBLE);
    }

}
