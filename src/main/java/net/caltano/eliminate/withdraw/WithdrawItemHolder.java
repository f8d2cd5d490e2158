/*
 * Holds one withdrawal option row: the constructor inflates the row and finds its tag and title
 * views, and the adapter sets item and listener on each bind. A tap then reports the option to the
 * listener, or, for a disabled option, shows a toast.
 */
package net.caltano.eliminate.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.eliminate.MainActivity;
import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class WithdrawItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView tagView;
    TextView titleView;
    WithdrawItem item;
    ItemSelectListener listener;

    public WithdrawItemHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, R.layout.bb));
        tagView = (TextView) itemView.findViewById(R.id.h3);
        titleView = (TextView) itemView.findViewById(R.id.title);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A disabled option is never selected; the toast shows its tag text instead.
        if (!item.enabled) {
            MainActivity.showToast(item.tag);
            return;
        }
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    /**
     * Receives the option the user picked. Both the adapter and WalletFragment implement it,
     * forming the chain from row to adapter to fragment.
     */
    public interface ItemSelectListener {
        void onItemSelected(WithdrawItem item);
    }
}
