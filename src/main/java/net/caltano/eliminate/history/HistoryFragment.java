/*
 * Shows the user's payout history in a tab dialog, with usable and used totals. onViewCreated
 * inflates the content, sets up the list and posts to the history endpoint with this fragment as
 * listener. The JsonProperty methods take the response's "list" entries and its "usable" and
 * "used" totals. onDataLoaded then gives the collected records to the adapter.
 */
package net.caltano.eliminate.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.NumberFormatUtil;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;
import net.caltano.util.ViewHelper;

public final class HistoryFragment extends TabDialog implements DataLoadedListener {
    private HistoryAdapter adapter;
    private List<HistoryItem> records = new ArrayList<>();

    public HistoryFragment() {
        super("打款记录");
    }

    @JsonProperty("list")
    public final void addHistory(HistoryItem item) {
        // Called once per entry, appending in arrival order.
        records.add(item);
    }

    @Override
    public final void onDataLoaded(int code) {
        // An empty result leaves the adapter's list null, so nothing shows; code is not checked.
        if (!records.isEmpty()) {
            adapter.items = records;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        View content = View.inflate(context, R.layout.bh, tabContent);
        ViewHelper.setTextIfNotEmpty(content, R.id.gd, UserContext.obtainInstance(context).userInfo.getUsername());
        RecyclerView listView = view.findViewById(R.id.ft);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter = new HistoryAdapter());
        // usableView and usedView must be set before the response arrives, because setUsable and
        // setUsed write to them directly.
        usableView = content.findViewById(R.id.h7);
        usedView = content.findViewById(R.id.h8);

        // A fresh list before each request keeps records from a previous view out of this one.
        records = new ArrayList<>();
        UserApi api = new UserApi(getContext(), this);
        api.post(ApiUrls.GAMES_HISTORY_URL, api.userContext.getCommonParams());
    }

    private TextView usedView;
    private TextView usableView;

    @JsonProperty("usable")
    public final void setUsable(float usable) {
        usableView.setText(NumberFormatUtil.formatYuan(usable));
    }

    @JsonProperty("used")
    public final void setUsed(float used) {
        usedView.setText(NumberFormatUtil.formatYuan(used));
    }
}
