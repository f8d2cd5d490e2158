/*
 * Shows one settings page as a vertical list: the page found by the current key in SettingsManager
 * is filtered down to the items available in the host activity, surplus separators are dropped,
 * and the result is handed to the adapter. Both onCreateView and setKey run that load, so the key
 * can be set before the view exists or changed later; loadPages needs the adapter that
 * onCreateView creates. onResume re-reads the stored state of every checkable item with a config
 * key and refreshes the list only when some selection changed.
 */
package net.caltano.pig.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.conf.helper.ConfigHelper;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class SettingsListFragment extends BaseFragment implements SettingsItem.Filter {

    protected SettingsPageInfo pageInfo;
    private SettingsAdapter adapter;
    private SettingsPageInfo settingsGroup;

    private String key;

    public void refreshAdapter() {
        adapter.refresh();
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean accept(SettingsItem item) {
        // Every item passes this filter; the SettingsPageInfo built in loadPages is given this
        // fragment as its filter.
        return true;
    }

    public void setKey(String key) {
        this.key = key;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Reloads only while attached, because availability checks and the lookup need the
            // activity.
            settingsGroup = SettingsManager.getInstance(activity).getPage(getKey());
            loadPages();
            setTitle(settingsGroup.getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        Context context = root.getContext();
        settingsGroup = SettingsManager.getInstance(context).getPage(getKey());
        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SettingsAdapter();
        loadPages();
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageInfo == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        boolean changed = false;
        for (int i = 0; i < pageInfo.getItemCount(); i++) {
            SettingsItem item = pageInfo.getItem(i);
            String key = item.getConfKey();
            if (!TextUtils.isEmpty(key) && item.isCheckable()) {
                // A stored state of 0 counts as checked; any other value counts as unchecked.
                boolean checked = ConfigHelper.getState(activity, key) == 0;
                if (checked != item.isSelected()) {
                    item.setSelected(checked);
                    changed = true;
                }
            }
        }
        if (changed) {
            refreshAdapter();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_list;
    }

    protected void loadPages() {
        if (settingsGroup == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // A fresh SettingsPageInfo is built on every load, so an earlier filtered list never
        // carries over.
        pageInfo = new SettingsPageInfo(this);
        for (int i = 0; i < settingsGroup.getItemCount(); i++) {
            SettingsItem item = settingsGroup.getItem(i);
            // Availability is decided per activity, so items hidden here stay in settingsGroup and
            // can appear on a later load.
            if (!item.isAvailable(activity)) {
                continue;
            }
            pageInfo.addItem(item);
        }
        // Drop separators that end the list or are followed by another separator
        for (int i = 0; i < pageInfo.getItemCount(); i++) {
            SettingsItem item = pageInfo.getItem(i);
            if (item.isSeparator() && (i == pageInfo.getItemCount() - 1 || pageInfo.getItem(i + 1).isSeparator())) {
                pageInfo.removeItem(item);
            }
        }
        adapter.setPageInfo(pageInfo);
    }
}
