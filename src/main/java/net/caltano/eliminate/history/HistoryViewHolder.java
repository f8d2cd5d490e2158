/*
 * Holds one history row, inflated from R.layout.b5 into the parent. Its title, amount and date
 * views are looked up once, so HistoryAdapter can set them on every bind.
 */
package net.caltano.eliminate.history;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView pointsView;
    TextView dateView;

    public HistoryViewHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, R.layout.b5));
        titleView = itemView.findViewById(R.id.title);
        pointsView = itemView.findViewById(R.id.ey);
        dateView = itemView.findViewById(R.id.gz);
    }
}
