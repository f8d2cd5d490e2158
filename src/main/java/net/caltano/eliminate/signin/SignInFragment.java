/*
 * Shows a daily sign-in dialog tab. On view creation it builds a three-column grid, puts the
 * button into its signed state and posts the sign-in request. Response entries go through
 * addSignInfo into a fresh list, and onDataLoaded hands that list to the adapter. Tapping the
 * button launches a video reward task of type sign; once it is rewarded, state is reset and the
 * reward is reported with this fragment as listener again, so the list is rebuilt.
 */
package net.caltano.eliminate.signin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.task.TaskLauncher;
import net.caltano.conf.user.UserApi;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;

public final class SignInFragment extends TabDialog implements DataLoadedListener, RewardTask.OnRewardListener {

    private SignInAdapter adapter;
    private List<SignInItem> signItems;
    private boolean signed;
    private TextView signButton;

    public SignInFragment() {
        super("每日签到");
    }

    /**
     * Needs signButton to be found already. Each load starts with the button disabled and an empty
     * list, so a repeated load never appends to old entries.
     */
    private void resetSignIn() {
        signed = true;
        signButton.setEnabled(false);
        signButton.setText("已签到");
        signItems = new ArrayList<>();
    }

    @Override
    public final void onRewarded(Object rewarded) {
        RewardTask task = (RewardTask) rewarded;
        resetSignIn();
        new UserApi(getContext(), this).onTaskRewarded(task);
    }

    @JsonProperty(value = "list")
    public final void addSignInfo(SignInItem item) {
        signItems.add(item);
        // A single enabled entry is enough to re-enable the button and clear the signed flag.
        if (item.enabled) {
            signed = false;
            signButton.setEnabled(true);
            signButton.setText("签到");
        }
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.f0: {
                RewardTask task = new RewardTask();
                task.setType("sign");
                task.setVideo(true);
                task.setOnRewardListener(this);
                TaskLauncher.launch(context, task);
                break;
            }
        }
    }

    @Override
    public final void onDataLoaded(int code) {
        // The adapter shares this list rather than a copy.
        adapter.items = signItems;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        View content = View.inflate(context, R.layout.bq, tabContent);
        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.ft);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter = new SignInAdapter());
        // Looked up in the dialog's whole view, not in the inflated tab content, and it must be
        // set before resetSignIn uses it.
        signButton = (TextView) view.findViewById(R.id.f0);
        signButton.setOnClickListener(this);
        resetSignIn();

        UserApi api = new UserApi(getContext(), this);
        api.post(ApiUrls.REWARD_SIGN_URL, api.userContext.getCommonParams());
    }
}
