/*
 * Binds one fixed friend slot to an avatar and a name view. The owning fragment sets friend and
 * fills the views; a click on a slot with no friend opens the share link, while a filled slot does
 * nothing.
 */
package net.caltano.eliminate.reward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.hlzzx.R;

public final class FriendHolder implements View.OnClickListener {
    private View itemView;

    ImageView avatar;
    TextView nameText;

    FriendInfo friend;

    public FriendHolder(View itemView) {
        this.itemView = itemView;
        itemView.setOnClickListener(this);
        avatar = (ImageView) itemView.findViewById(R.id.gc);
        nameText = (TextView) itemView.findViewById(R.id.gd);
    }

    @Override
    public final void onClick(View view) {
        if (friend == null) {
            DeepLinkRouter.openLink(view.getContext(), "share");
        }
    }

}
