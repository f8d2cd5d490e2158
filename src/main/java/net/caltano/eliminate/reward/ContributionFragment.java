/*
 * Shows an invite-contribution tab with counts, point totals and a paged history list.
 * onViewCreated builds the views and requests the first page. The JsonProperty-tagged setters fill
 * the text views, store the pager and append rows to historyItems, and onDataLoaded then hands
 * that list to the adapter. The page buttons start disabled and only setPagerInfo enables them.
 * Each click starts a fresh list and requests the neighbouring page.
 */
package net.caltano.eliminate.reward;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.NumberFormatUtil;
import net.caltano.conf.user.UserApi;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.eliminate.withdraw.PageInfo;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;

public final class ContributionFragment extends TabDialog implements DataLoadedListener {

    /**
     * Null until the first pager arrives; the clicks that read it can only happen after
     * setPagerInfo has enabled a button.
     */
    private PageInfo pagerInfo;

    private TextView pageText;
    private TextView childCountText;
    private TextView childPointsText;

    private TextView subChildCountText;
    private TextView subChildPointsText;

    private View prevButton;
    private View nextButton;

    private List<HistoryItem> historyItems;
    private HistoryAdapter historyAdapter;

    public ContributionFragment() {
        super("贡献详情");
    }

    @JsonProperty("list")
    public final void addHistory(HistoryItem item) {
        historyItems.add(item);
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.gp:
                // A fresh list makes the new page replace the old rows instead of appending. The
                // adapter keeps showing the old list until the page has loaded.
                historyItems = new ArrayList<>();
                // From page 2 this requests page 1, passing the page count from the last pager
                // along with the index.
                new UserApi(getContext(), this).loadInviteHistory(pagerInfo.index - 1, pagerInfo.pages);
                break;
            case R.id.hk:
                historyItems = new ArrayList<>();
                new UserApi(getContext(), this).loadInviteHistory(pagerInfo.index + 1, pagerInfo.pages);
                break;
        }
    }

    @Override
    public final void onDataLoaded(int error) {
        // A failed page keeps the rows shown.
        if (error == 0) {
            historyAdapter.historyItems = historyItems;
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        final Context context = view.getContext();
        final View parentView = View.inflate(context, R.layout.bl, tabContent);
        prevButton = parentView.findViewById(R.id.gp);
        nextButton = parentView.findViewById(R.id.hk);
        pageText = (TextView) parentView.findViewById(R.id.fi);

        childCountText = (TextView) parentView.findViewById(R.id.hb);
        childPointsText = (TextView) parentView.findViewById(R.id.hc);

        subChildCountText = (TextView) parentView.findViewById(R.id.hd);
        subChildPointsText = (TextView) parentView.findViewById(R.id.he);

        prevButton.setEnabled(false);
        nextButton.setEnabled(false);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) parentView.findViewById(R.id.ft);
        historyAdapter = new HistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(historyAdapter);

        historyItems = new ArrayList<>();

        // The first request passes -1 and null because no pager has been received yet.
        new UserApi(getContext(), this).loadInviteHistory(-1, null);
    }

    @JsonProperty("child_points")
    public final void setChild(float points) {
        childPointsText.setText(NumberFormatUtil.toScaledString(points));
    }

    @JsonProperty("child")
    public final void setChild(int count) {
        childCountText.setText(String.valueOf(count));
    }

    @JsonProperty("pager")
    public final void setPagerInfo(PageInfo pager) {
        pagerInfo = pager;
        // Shows index over max, for example 2/5, where both buttons are enabled. On 1/5 only next
        // is enabled, and on 5/5 only previous.
        pageText.setText(pager.index + "/" + pager.max);
        prevButton.setEnabled(pager.index > 1);
        nextButton.setEnabled(pager.index < pager.max);
    }

    @JsonProperty("sub_child_points")
    public final void setSubChild(float points) {
        subChildPointsText.setText(NumberFormatUtil.toScaledString(points));
    }

    @JsonProperty("sub_child")
    public final void setSubChild(int count) {
        subChildCountText.setText(String.valueOf(count));
    }
}
