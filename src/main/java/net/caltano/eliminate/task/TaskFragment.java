/*
 * Shows daily and achievement tasks in two tabs that share one adapter. reloadTasks clears both
 * lists and posts the task list request; response entries are filtered into the lists by
 * addDailyTask and addAchievementTask. onDataLoaded then sorts each list, binds reward tasks to
 * claimable items and shows the current tab. Claiming a reward or a package install reloads from
 * the server, while a resume only rebinds daily rewards. Install events are registered for in
 * onViewCreated and unregistered in onDestroy.
 */
package net.caltano.eliminate.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dorvalio.sdk.server.OnPkgInstalledListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.caltano.ads.AdManager;
import net.caltano.ads.conf.AdConfig;
import net.caltano.conf.ApiUrls;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.dialog.TabDialog;
import net.caltano.hlzzx.R;
import net.caltano.json.JsonProperty;
import net.caltano.util.ApkInstaller;

public final class TaskFragment extends TabDialog implements OnPkgInstalledListener, DataLoadedListener, RewardTask.OnRewardListener {

    /**
     * Set in onViewCreated before the first reload, because the add methods read it.
     */
    private UserContext userContext;
    private TaskAdapter adapter = new TaskAdapter();
    private List<TaskItem> dailyTasks;
    private List<TaskItem> achieveTasks;
    private int tabIndex = 0;

    public TaskFragment() {
        super("日常任务", "成就任务");
    }

    /**
     * The lists are replaced before the post, so entries from the response land in empty lists.
     */
    private void reloadTasks() {
        dailyTasks = new ArrayList<>();
        achieveTasks = new ArrayList<>();
        UserApi api = new UserApi(getContext(), this);
        Map<String, String> params = api.userContext.getCommonParams();
        api.addAdInfo(params);
        // On API 26 and later, reports whether the app may request package installs.
        if (Build.VERSION.SDK_INT >= 26) {
            params.put("permission", String.valueOf(api.httpClient.getContext().getPackageManager().canRequestPackageInstalls()));
        }

        AdConfig adConfig = api.adConfig;
        // Resets stored values if the day has changed, before yesterday's package is read.
        adConfig.resetIfNewDay();
        String pkg = adConfig.getString("inst_pkg_yesterday", null);
        // Yesterday's package is sent only while it is still installed and launchable.
        if (!TextUtils.isEmpty(pkg) && ApkInstaller.hasLaunchablePackage(api.httpClient.getContext(), new String[]{pkg})) {
            params.put("yesterday", pkg);
        }

        api.post(ApiUrls.TASK_LIST_URL, params);
    }

    private void sortTasks(List<TaskItem> tasks) {
        // Enabled tasks first, then completed ones
        Collections.sort(tasks, new Comparator<TaskItem>() {
            @Override
            public int compare(TaskItem o1, TaskItem o2) {
                // Collections.sort is stable, so tasks equal on both keys keep response order; an
                // enabled incomplete task sorts before a disabled complete one because enabled is
                // compared first.
                if (o1.enabled != o2.enabled) {
                    return o1.enabled ? -1 : 1;
                }
                if (o1.isComplete() != o2.isComplete()) {
                    return o1.isComplete() ? -1 : 1;
                }
                return 0;
            }
        });
        bindRewardTasks(tasks);
    }

    private void bindRewardTasks(List<TaskItem> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            TaskItem item = tasks.get(i);
            // Only tasks that are complete and still enabled get a reward, and a row click uses a
            // non-null reward before any deeplink.
            if (item.isComplete() && item.enabled) {
                RewardTask task = new RewardTask();
                task.setType("task");
                task.setOnRewardListener(this);
                task.setId(item.id);
                task.setVideo(item.video);
                item.reward = task;
            }
        }
    }

    @Override
    public final void onTabSelected(int index) {
        tabIndex = index;
        if (tabIndex == 0) {
            adapter.items = dailyTasks;
        } else {
            adapter.items = achieveTasks;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRewarded(Object rewarded) {
        RewardTask task = (RewardTask) rewarded;
        // Both lists are cleared before the claim is reported, so the response refills them
        // without duplicates.
        dailyTasks = new ArrayList<>();
        achieveTasks = new ArrayList<>();
        new UserApi(getContext(), this).onTaskRewarded(task);
    }

    @JsonProperty(value = "achieve")
    public void addAchievementTask(TaskItem taskItem) {
        // Games entries depend on the video setting, slots entries on the slots setting and video
        // entries on the video_enable flag; a dropped entry is never shown. A non-games entry
        // needs a non-null type, since contains is called on it.
        if ("games".equals(taskItem.type) && !userContext.isVideoEnabled()) {

        } else if (taskItem.type.contains("slots") && !userContext.isSlotsEnabled()) {

        } else if (taskItem.type.contains("video") && !userContext.getBoolean("video_enable", true)) {

        } else {
            achieveTasks.add(taskItem);
        }
    }

    @JsonProperty(value = "daily")
    public void addDailyTask(TaskItem taskItem) {
        // Applies the same filter as for achievements, feeding the daily list.
        if ("games".equals(taskItem.type) && !userContext.isVideoEnabled()) {

        } else if (taskItem.type.contains("slots") && !userContext.isSlotsEnabled()) {

        } else if (taskItem.type.contains("video") && !userContext.getBoolean("video_enable", true)) {

        } else {
            dailyTasks.add(taskItem);
        }
    }

    @Override
    public void onDataLoaded(int code) {
        // Sorting also binds rewards, so it must run before the tab is shown.
        sortTasks(dailyTasks);
        sortTasks(achieveTasks);
        onTabSelected(tabIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onViewCreated, so installs no longer reach this
        // fragment.
        AdManager.getInstance(getContext()).pkgInstalledListeners.remove(this);
    }


    @Override
    public void onPkgInstalled(Context context, String packageName) {
        // Any install refetches both lists.
        reloadTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A task marked done locally in TaskViewHolder gets its reward bound when the user
        // returns, and its row shows it. Only daily tasks are rebound here.
        bindRewardTasks(dailyTasks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        View content = View.inflate(context, R.layout.bt, tabContent);
        userContext = UserContext.obtainInstance(context);
        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.ft);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        reloadTasks();
        AdManager.getInstance(context).pkgInstalledListeners.add(this);
    }
}
