/*
 * Holds the views of one withdrawal-tier row and handles taps on the whole row: an incomplete tier
 * opens the share link, and a complete one posts a withdrawal request for that tier's id.
 */
package net.caltano.eliminate.reward;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.hlzzx.R;

import java.util.Map;

import net.caltano.check.DeviceInfo;
import net.caltano.conf.ApiUrls;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.user.UserApi;
import net.caltano.util.ViewHelper;

public final class IncomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    IncomeItem item;
    TextView titleText;
    TextView descText;
    ProgressBar progressBar;
    TextView progressLabel;
    TextView actionButton;

    public IncomeViewHolder(ViewGroup parent) {
        super(ViewHelper.inflateLayout(parent, net.caltano.hlzzx.R.layout.b9));
        titleText = (TextView) itemView.findViewById(R.id.title);
        descText = (TextView) itemView.findViewById(net.caltano.hlzzx.R.id.h1);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        progressLabel = (TextView) itemView.findViewById(net.caltano.hlzzx.R.id.gu);
        actionButton = (TextView) itemView.findViewById(net.caltano.hlzzx.R.id.f0);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        final Context context = view.getContext();
        // item is set in IncomeAdapter.onBindViewHolder, which runs before the row can be tapped.
        if (!item.isComplete()) {
            DeepLinkRouter.openLink(context, "share");
        } else {
            // Built without a listener, so this row is not told the result of the post.
            UserApi api = new UserApi(context);
            String itemId = item.id;
            final Map<String, String> params = api.userContext.getCommonParams();
            params.put("item", itemId);
            // Besides the item id, the body carries the common parameters, the stored event_down
            // and event_move counters as strings, and the device fields, like the invite-list
            // request.
            params.put("down", "" + api.userContext.getInt("event_down", 0));
            params.put("move", "" + api.userContext.getInt("event_move", 0));
            DeviceInfo.fillDeviceInfo(api.httpClient.getContext(), params);
            api.post(ApiUrls.INVITE_WITHDRAW_URL, params);
        }
    }
}
