/*
 * Tab dialog that lists up to eight trial games in a four-column grid and links to the games page
 * and its history. On view creation it inflates its content, attaches an empty adapter and
 * requests the game list. The response callback rebuilds the list through annotation-driven
 * binding and refreshes the adapter. It also shows a permission dialog when either storage write
 * or phone-state access is missing.
 */
package net.caltano.eliminate.earn;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.softmgr.net.DnsFallbackCallback;
import com.softmgr.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.eliminate.games.SignedUrlBuilder;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;
import net.caltano.json.JsonPropertyBinder;
import net.caltano.util.PermissionHelper;

import org.json.JSONObject;

public final class GamesFragment extends TabDialog {
    private GameListAdapter adapter;
    private List<GameItem> itemList;

    public GamesFragment() {
        super("试玩赚钱");
    }

    @JsonProperty("data")
    public void addGamesItem(GameItem item) {
        // Entries beyond the eighth are dropped, which fills at most two rows of the four-column
        // grid.
        if (itemList.size() < 8) {
            itemList.add(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // Inflated straight into tabContent, so contentView is that container.
        final View contentView = View.inflate(context, R.layout.bg, tabContent);
        RecyclerView gamesView = (RecyclerView) contentView.findViewById(R.id.ft);
        gamesView.setLayoutManager(new GridLayoutManager(context, 4));

        adapter = new GameListAdapter();
        gamesView.setAdapter(adapter);

        final HttpClient client = new HttpClient(context);

        // The query string comes from SignedUrlBuilder and is appended after the endpoint path.
        final String url = "https://api.service.example/api/fast_earn?" + SignedUrlBuilder.buildSignedQuery(context);
        client.request(url, JSONObject.class, new DnsFallbackCallback() {
            @Override
            public void callback(String url, Object rawJson, com.a.b.AjaxStatus response) {
                final JSONObject json = (JSONObject) rawJson;
                super.callback(url, json, response);
                // A fresh list is created before binding because addGamesItem appends to itemList
                // and would fail on null.
                itemList = new ArrayList<>();
                // The binder hands each GameItem built from the response's "data" value to
                // addGamesItem.
                new JsonPropertyBinder().bindJson(json, GamesFragment.this);
                adapter.items = itemList;
                adapter.notifyDataSetChanged();
            }
        });
        contentView.findViewById(R.id.fp).setOnClickListener(this);
        contentView.findViewById(R.id.h6).setOnClickListener(this);

        // The dialog is shown if either permission is missing, not only when both are.
        if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            showDialog(PermissionHelper.gameIncomeDialog(getActivity()));
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs for every click before the two links here are checked.
        super.onClick(view);
        Context context = view.getContext();
        switch (view.getId()) {
            case R.id.fp:
                DeepLinkRouter.openLink(context, "games");
                break;
            case R.id.h6:
                DeepLinkRouter.openLink(context, "games_history");
                break;
        }
    }
}
