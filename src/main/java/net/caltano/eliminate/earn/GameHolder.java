/*
 * ViewHolder for one tile in the games grid; tapping it opens the game center for the bound item's
 * task id.
 */
package net.caltano.eliminate.earn;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.eliminate.MainActivity;
import net.caltano.eliminate.games.GameCenterFragment;
import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class GameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView icon;
    TextView titleView;
    TextView rewardView;
    GameItem item;

    public GameHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, R.layout.b4));
        icon = (ImageView) itemView.findViewById(R.id.gy);
        titleView = (TextView) itemView.findViewById(R.id.title);
        rewardView = (TextView) itemView.findViewById(R.id.g4);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // item is assigned by GameListAdapter.onBindViewHolder, so a tap targets the entry last
        // bound to this holder.
        MainActivity.showFragmentAlpha(GameCenterFragment.newInstance(item.taskId));
    }
}
