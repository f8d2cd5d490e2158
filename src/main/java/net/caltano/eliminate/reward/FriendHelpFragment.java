/*
 * Shows the invite-income tab with the invite points total, a list of withdrawal tiers and up to
 * three invited friends. onViewCreated posts the invite-list request, the JsonProperty-tagged
 * adders collect tiers and friends into fresh lists, and onDataLoaded binds both to the views.
 * Each tier's usable amount is set from the shared UserContext's invitePoints, both when it is
 * added and whenever the points listener fires, so tier progress follows the user's current
 * points. The listener registered in onViewCreated is removed in onDestroy.
 */
package net.caltano.eliminate.reward;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.caltano.hlzzx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.caltano.check.DeviceInfo;
import net.caltano.conf.ApiUrls;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.NumberFormatUtil;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.json.JsonProperty;
import com.softmgr.net.HttpClient;

public final class FriendHelpFragment extends TabDialog
        implements DataLoadedListener, UserContext.PointsListener {


    /**
     * Fixed at three slots; friends beyond the third are not shown, and empty slots keep a null
     * friend.
     */
    private FriendHolder[] friendHolders;

    private IncomeAdapter incomeAdapter;
    private TextView totalText;

    private UserContext userContext;
    private List<IncomeItem> incomeItems;
    private List<FriendInfo> friends;

    public FriendHelpFragment() {
        super("好友帮赚钱");
    }

    @Override
    public final void onPointsChanged(float points) {
        // The passed value is ignored; the total and the tiers read invitePoints from the shared
        // context instead.
        totalText.setText(NumberFormatUtil.toScaledString(userContext.invitePoints));
        if (incomeItems != null && !incomeItems.isEmpty()) {
            for (int index = 0; index < incomeItems.size(); index++) {
                incomeItems.get(index).setUsable(userContext.invitePoints);
            }
        }
        incomeAdapter.items = incomeItems;
        incomeAdapter.notifyDataSetChanged();
    }

    @JsonProperty("list")
    public final void addWithdraw(IncomeItem item) {
        // Needs userContext, so it relies on onViewCreated having run before this is called.
        item.setUsable(userContext.invitePoints);
        incomeItems.add(item);
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        final Context context = view.getContext();
        switch (view.getId()) {
            case net.caltano.hlzzx.R.id.gt:
                DeepLinkRouter.openLink(context, "invite_help");
                break;
            case net.caltano.hlzzx.R.id.f0:
            case R.id.add:
                DeepLinkRouter.openLink(context, "share");
                break;
            case net.caltano.hlzzx.R.id.h6:
                DeepLinkRouter.openLink(context, "invite_income");
                break;
        }
    }

    @Override
    public final void onDataLoaded(int error) {
        // Binds whatever was collected even when the error code is non-zero, in which case the
        // lists may be empty.
        incomeAdapter.items = incomeItems;
        incomeAdapter.notifyDataSetChanged();
        // Stops at the shorter of the friend list and the three holders. For example, two friends
        // fill the first two slots and leave the third opening the share link on click.
        for (int index = 0; index < friends.size() && index < friendHolders.length; index++) {
            final FriendHolder holder = friendHolders[index];
            holder.friend = friends.get(index);
            new HttpClient(holder.avatar).load(holder.friend.profilePic, 0, 0);
            holder.nameText.setText(holder.friend.username);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        userContext.removePointsListener(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        final Context context = view.getContext();
        final View parentView = View.inflate(context, net.caltano.hlzzx.R.layout.bj, tabContent);

        userContext = UserContext.obtainInstance(context);

        parentView.findViewById(net.caltano.hlzzx.R.id.h6).setOnClickListener(this);
        parentView.findViewById(net.caltano.hlzzx.R.id.gt).setOnClickListener(this);
        parentView.findViewById(net.caltano.hlzzx.R.id.f0).setOnClickListener(this);
        parentView.findViewById(R.id.add).setOnClickListener(this);


        friendHolders = new FriendHolder[]{
                new FriendHolder(parentView.findViewById(net.caltano.hlzzx.R.id.h9)),
                new FriendHolder(parentView.findViewById(net.caltano.hlzzx.R.id.h_)),
                new FriendHolder(parentView.findViewById(net.caltano.hlzzx.R.id.ha))
        };

        totalText = (TextView) parentView.findViewById(net.caltano.hlzzx.R.id.ey);
        RecyclerView recyclerView = (RecyclerView) parentView.findViewById(net.caltano.hlzzx.R.id.ft);

        incomeAdapter = new IncomeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(incomeAdapter);

        userContext.addPointsListener(this);

        // The lists are created before the request so the adders have somewhere to append.
        incomeItems = new ArrayList<>();
        friends = new ArrayList<>();
        UserApi api = new UserApi(getContext(), this);
        Map<String, String> params = api.userContext.getCommonParams();
        // The request carries the common parameters, the stored event_down and event_move counters
        // sent as strings, and the device fields.
        params.put("down", "" + api.userContext.getInt("event_down", 0));
        params.put("move", "" + api.userContext.getInt("event_move", 0));
        DeviceInfo.fillDeviceInfo(api.httpClient.getContext(), params);
        api.post(ApiUrls.INVITE_LIST_URL, params);

    }

    @JsonProperty("invite_users")
    public final void addFriend(FriendInfo friend) {
        friends.add(friend);
    }

}
