/*
 * Inflates one history row through ViewHelper and keeps its three text views so HistoryAdapter can
 * fill them without repeated lookups; item records which row is bound.
 */
package net.caltano.eliminate.reward;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {

    HistoryItem item;
    TextView titleText;
    TextView dateText;
    TextView statusText;


    public HistoryViewHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, R.layout.b7));
        titleText = (TextView) itemView.findViewById(R.id.h0);
        dateText = (TextView) itemView.findViewById(R.id.gz);
        statusText = (TextView) itemView.findViewById(R.id.ey);
    }

}
