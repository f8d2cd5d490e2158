/*
 * Shows the wallet tab: the user's points and balance, a three-column grid of withdrawal options,
 * and a hint for the chosen option. loadList posts the list request, and each option in the
 * response passes through addWithdrawItem. onDataLoaded then hands the collected list to
 * WithdrawItemAdapter, settles the selection and refreshes the balances. Option taps come back
 * from the adapter through onItemSelected, and the exchange button posts the chosen option's id
 * and then reloads the list. Both requests share the loaded flag, so neither starts while the
 * other is pending.
 */
package net.caltano.eliminate.withdraw;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.caltano.check.DeviceInfo;
import net.caltano.conf.ApiUrls;
import net.caltano.conf.AppConfig;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.NumberFormatUtil;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;
import net.caltano.util.PermissionHelper;
import net.caltano.util.ViewHelper;

public final class WalletFragment extends TabDialog implements DataLoadedListener, WithdrawItemHolder.ItemSelectListener {
    private View hintView;
    private TextView hintText;
    private TextView pointsText;
    private TextView balanceText;

    private WithdrawItemAdapter adapter;
    private List<WithdrawItem> items;

    private UserContext userContext;
    /**
     * True while a list or exchange request is out; the list's onDataLoaded or the exchange
     * callback clears it.
     */
    private boolean loaded;

    public WalletFragment() {
        super("我的钱包");
    }

    private void loadList() {
        // A repeated call while a request is pending does nothing, so onResume and the exchange
        // button cannot stack list requests.
        if (!loaded) {
            loaded = true;
            // A fresh list is started for each request, and addWithdrawItem appends to it as the
            // response is read.
            items = new ArrayList<>();
            UserApi api = new UserApi(getContext(), this);
            Map map = api.userContext.getCommonParams();
            // The stored down and move event counts, 0 when absent, go with the request as
            // strings.
            map.put("down", "" + api.userContext.getInt("event_down", 0));
            map.put("move", "" + api.userContext.getInt("event_move", 0));
            DeviceInfo.fillDeviceInfo(api.httpClient.getContext(), map);
            api.post(ApiUrls.WITHDRAW_LIST_URL, map);
        }
    }

    @Override
    public void onItemSelected(WithdrawItem item) {
        // Shows the option's description as HTML in the hint panel, or hides the panel when the
        // option has no description.
        if (!TextUtils.isEmpty(item.description)) {
            ViewHelper.setHtmlText(hintText, item.description);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    @JsonProperty("list")
    public void addWithdrawItem(WithdrawItem item) {
        // An option is dropped only when its description contains "试玩赚钱" and video is disabled in
        // the user context; options without a description are always kept.
        if (TextUtils.isEmpty(item.description) || !item.description.contains("试玩赚钱") || userContext.isVideoEnabled()) {
            items.add(item);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fe: {
                WithdrawItem currentItem = adapter.selected;
                // The exchange is sent only for a selected item while no request is pending. The
                // list is requested again once the exchange's answer has come.
                if (currentItem != null && !loaded) {
                    loaded = true;
                    UserApi api = new UserApi(getContext(), new DataLoadedListener() {
                        @Override
                        public void onDataLoaded(int result) {
                            loaded = false;
                            loadList();
                        }
                    });
                    String itemId = currentItem.id;
                    Map map = api.userContext.getCommonParams();
                    map.put("item", itemId);
                    map.put("down", "" + api.userContext.getInt("event_down", 0));
                    map.put("move", "" + api.userContext.getInt("event_move", 0));
                    // Unlike the list request, the exchange also carries app info.
                    api.addAppInfo(api.httpClient.getContext(), map);
                    DeviceInfo.fillDeviceInfo(api.httpClient.getContext(), map);
                    api.post(ApiUrls.WITHDRAW_EXCHANGE_URL, map);
                } else {
                    // With no selection, or while a request is pending, this falls back to
                    // loadList, which itself does nothing while loaded is true.
                    loadList();
                }
                break;
            }
            case R.id.h6: {
                DeepLinkRouter.openLink(v.getContext(), "history");
                break;
            }
        }
    }

    @Override
    public void onDataLoaded(int result) {
        loaded = false;
        WithdrawItemAdapter itemAdapter = this.adapter;
        itemAdapter.items = items;
        // The first choice is an option the server flagged as selected.
        for (int i = 0; i < itemAdapter.items.size(); i++) {
            if (itemAdapter.items.get(i).selected) {
                itemAdapter.selected = itemAdapter.items.get(i);
                break;
            }
        }
        // When no option is flagged and the adapter has no earlier selection, the first option is
        // marked selected.
        if (itemAdapter.selected == null && !itemAdapter.items.isEmpty()) {
            itemAdapter.selected = itemAdapter.items.get(0);
            itemAdapter.selected.setSelected(true);
        }
        this.adapter.notifyDataSetChanged();
        if (!items.isEmpty()) {
            // The first enabled option then goes through the adapter's selection, which clears
            // every other flag and calls back onItemSelected to show its hint. So whenever any
            // option is enabled, it ends up selected: for [A disabled, B enabled], A is picked
            // above and then B replaces it.
            for (int i = 0; i < items.size(); i++) {
                WithdrawItem item = items.get(i);
                if (item.enabled) {
                    adapter.onItemSelected(item);
                    break;
                }
            }
        }
        // After a response, the points are shown twice: formatted as yuan, and as a scaled number
        // followed by the configured currency name.
        ViewHelper.setHtmlText(pointsText, NumberFormatUtil.formatYuan(userContext.userInfo.getPoints()));
        ViewHelper.setHtmlText(balanceText, NumberFormatUtil.toScaledString(userContext.userInfo.getPoints()) + " " + AppConfig.currencyName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever nothing is listed yet, including after an empty response.
        if (items == null || items.isEmpty()) {
            loadList();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // The wallet content is inflated into the tab body that TabDialog provides.
        View content = View.inflate(context, R.layout.bv, tabContent);
        content.findViewById(R.id.h6).setOnClickListener(this);
        content.findViewById(R.id.fe).setOnClickListener(this);
        hintView = content.findViewById(R.id.hn);
        hintText = (TextView) content.findViewById(R.id.f5);
        pointsText = (TextView) content.findViewById(R.id.hm);
        balanceText = (TextView) content.findViewById(R.id.ey);
        userContext = UserContext.obtainInstance(context);
        // The cached user info fills the balances at once, before any response arrives.
        ViewHelper.setHtmlText(pointsText, NumberFormatUtil.formatYuan(userContext.userInfo.getPoints()));
        ViewHelper.setHtmlText(balanceText, NumberFormatUtil.toScaledString(userContext.userInfo.getPoints()) + " " + AppConfig.currencyName);
        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.ft);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new WithdrawItemAdapter();
        // The adapter forwards each selection here so the hint can follow it.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        // Without phone-state permission, a permission dialog is shown over the wallet.
        if (!PermissionHelper.hasPhoneStatePermission(context)) {
            showDialog(PermissionHelper.permissionDialog());
        }
    }
}
