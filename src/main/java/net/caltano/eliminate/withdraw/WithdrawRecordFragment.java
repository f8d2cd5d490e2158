/*
 * Shows the withdrawal history tab one page at a time. onViewCreated asks for the first page. The
 * response's "list" entries are appended by addHistory, and its "pager" object goes to
 * setPagerInfo, which updates the page label and the previous and next buttons. onDataLoaded then
 * gives the collected records to the adapter. The previous and next buttons request the
 * neighboring page, passing the pages string from the last pager.
 */
package net.caltano.eliminate.withdraw;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.user.UserApi;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;

public final class WithdrawRecordFragment extends TabDialog implements DataLoadedListener {
    private RecordAdapter adapter;

    private View prevButton;
    private View nextButton;
    private TextView pageLabel;
    /**
     * Null until the first pager arrives; both buttons stay disabled until then, so no click reads
     * it early.
     */
    private PageInfo pager;
    private List<RecordItem> records;

    public WithdrawRecordFragment() {
        super("提现记录");
    }

    @JsonProperty("list")
    public void addHistory(RecordItem item) {
        // Appends to the list started by the latest request; each request replaces records first,
        // so pages do not mix.
        records.add(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gp: {
                // With pager index 3, this asks for page 2 and the next button asks for page 4.
                records = new ArrayList<>();
                new UserApi(getContext(), this).loadWithdrawHistory(pager.index - 1, pager.pages);
                break;
            }
            case R.id.hk: {
                records = new ArrayList<>();
                new UserApi(getContext(), this).loadWithdrawHistory(pager.index + 1, pager.pages);
                break;
            }
        }
    }

    @Override
    public void onDataLoaded(int result) {
        // Swaps in the records collected for this response and redraws all rows.
        adapter.items = records;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        View content = View.inflate(context, R.layout.bi, tabContent);
        prevButton = content.findViewById(R.id.gp);
        nextButton = content.findViewById(R.id.hk);
        pageLabel = (TextView) content.findViewById(R.id.fi);
        // The paging buttons start disabled, and only setPagerInfo enables them.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.ft);
        adapter = new RecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        records = new ArrayList<>();
        // The first request passes -1 and no pages string, since no pager has been received yet.
        new UserApi(getContext(), this).loadWithdrawHistory(-1, null);
    }

    @JsonProperty("pager")
    public void setPagerInfo(PageInfo pageInfo) {
        pager = pageInfo;
        // The label reads index/max; for page 1 of 3 it shows "1/3", previous stays disabled and
        // next is enabled.
        pageLabel.setText(pageInfo.index + "/" + pageInfo.max);
        prevButton.setEnabled(pageInfo.index > 1);
        nextButton.setEnabled(pageInfo.index < pageInfo.max);
    }
}
