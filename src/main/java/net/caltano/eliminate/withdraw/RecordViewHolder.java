/*
 * Holds one history row: the constructor inflates the row layout for the parent, and the title,
 * date and status views are looked up in it for RecordAdapter to fill.
 */
package net.caltano.eliminate.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.hlzzx.R;

import net.caltano.util.ViewHelper;

public final class RecordViewHolder extends RecyclerView.ViewHolder {

    /**
     * Field initializers run after the super constructor, so itemView is already the inflated row
     * when these lookups happen.
     */
    TextView titleView = (TextView) itemView.findViewById(R.id.title);
    TextView dateView = (TextView) itemView.findViewById(net.caltano.hlzzx.R.id.gz);
    TextView statusView = (TextView) itemView.findViewById(net.caltano.hlzzx.R.id.fi);
    RecordItem item;

    public RecordViewHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, net.caltano.hlzzx.R.layout.b6));
    }
}
