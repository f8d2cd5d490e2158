/*
 * Holds the views of one sign-in grid cell and the item last bound to it.
 */
package net.caltano.eliminate.signin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.util.ViewHelper;
import net.caltano.hlzzx.R;

public final class SignInViewHolder extends RecyclerView.ViewHolder {
    SignInItem item;
    /**
     * Field initializers run after the super constructor, so itemView is already inflated here.
     */
    TextView idText = (TextView) itemView.findViewById(R.id.h2);
    View signView = itemView.findViewById(R.id.g6);
    View doneView = itemView.findViewById(R.id.ey);
    public SignInViewHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, R.layout.b_));
    }
}
