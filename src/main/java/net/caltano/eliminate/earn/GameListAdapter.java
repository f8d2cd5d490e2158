/*
 * Adapter that binds a list of GameItem entries to GameHolder tiles, loading each icon from its
 * URL and setting the title and reward text.
 */
package net.caltano.eliminate.earn;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import net.caltano.util.ViewHelper;

public final class GameListAdapter extends RecyclerView.Adapter {
    /**
     * Assigned directly by the owning fragment, which calls notifyDataSetChanged afterwards; null
     * means no rows.
     */
    List<GameItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameHolder gameHolder = (GameHolder) holder;
        GameItem item = items.get(position);
        gameHolder.item = item;
        ViewHelper.loadImage(gameHolder.icon, item.imageUrl, 0);
        gameHolder.titleView.setText(item.title);
        gameHolder.rewardView.setText(item.reward);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
