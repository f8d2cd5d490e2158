/*
 * Hosts a WebView game centre page and keeps a native title, tips text and GIF in step with it.
 * onViewCreated wires the views, the web clients and the JavaScript bridge. Then onResume checks
 * permissions and device identifiers and loads the signed start URL once. onPageProgress watches
 * the page URL for a task_id and fetches matching tips, which TipsCallback applies to tipsView and
 * gifView using the shared currentTaskId. Download progress from JsBridge comes back through
 * onDownloadProgress and is pushed into the page as a script call.
 */
package net.caltano.eliminate.games;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.softmgr.net.HttpClient;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.user.UserContext;
import net.caltano.hlzzx.R;
import net.caltano.stats.AppInfo;
import net.caltano.stats.Logger;
import net.caltano.ui.swipeback.SwipeBackFragment;
import net.caltano.view.web.BrowserWebViewClient;
import net.caltano.view.web.DownloadHandler;
import net.caltano.view.web.FullscreenChromeClient;
import net.caltano.view.web.WebSettingsHelper;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public final class GameCenterFragment extends SwipeBackFragment implements View.OnClickListener, ProgressListener, FullscreenChromeClient.ProgressListener {

    /**
     * taskId may be null or empty; onResume then loads the home page instead of a task page.
     */
    public static GameCenterFragment newInstance(String taskId) {
        GameCenterFragment fragment = new GameCenterFragment();
        fragment.initialTaskId = taskId;
        return fragment;
    }

    private String initialTaskId;

    /**
     * When false, destroying this fragment also finishes its host activity.
     */
    public boolean finishOnDestroy = true;

    private TextView titleView;
    TextView tipsView;
    GifImageView gifView;

    private WebView webView;

    private SoundManager soundManager;

    private UserContext userContext;

    private boolean loaded = false;

    /**
     * Task id parsed from the current page URL, or null when the page is not a task page.
     * TipsCallback reads it to name the cached GIF file.
     */
    String currentTaskId;

    /**
     * Sends the current page URL as Referer; the JSON reply is handled by TipsCallback.
     */
    private void fetchTips(String url) {
        TipsCallback callback = new TipsCallback(this);
        callback.header("Referer", webView.getUrl());
        new HttpClient(tipsView).request(url, JSONObject.class, callback);
    }

    @Override
    public void onPageProgress(final int progress) {
        String title = webView.getTitle();
        // Tips logic runs only once the page has a real title, one that is not empty and not a
        // URL, and only while games_tips_enable is on.
        if (TextUtils.isEmpty(title) || title.startsWith("http")) {
            return;
        }
        titleView.setText(title);

        if (!userContext.getBoolean("games_tips_enable", false)) {
            return;
        }

        String url = webView.getUrl();
        // On a task detail page, tips for that task are fetched once. On any other page reached
        // after a task, the task is cleared and home tips are fetched once.
        if (url.startsWith("https://h5.ads66.com/v2/tasks.html") && url.contains("task_id=")) {
            // 任务详情
            if (!TextUtils.isEmpty(currentTaskId) && url.contains("task_id=" + currentTaskId)) {
                // same task, do nothing
                return;
            }
            // 8 is the length of "task_id=". For ...?a=1&task_id=42&b=2, start lands after '=' and
            // end at the next '&', giving "42". With no later '&', the rest of the URL is taken.
            int start = url.indexOf("task_id=") + 8;
            int end = url.indexOf('&', start);
            String taskId = (end == -1) ? url.substring(start) : url.substring(start, end);
            if (taskId.equals(currentTaskId)) {
                return;
            }
            currentTaskId = taskId;
            fetchTips(ApiUrls.CRM_GAMES_URL + "task/?" + AppInfo.getCommonQuery() + "&task_id=" + currentTaskId);
        } else if (!TextUtils.isEmpty(currentTaskId)) {
            // Clearing first makes later non-task pages skip this branch, so home tips are fetched
            // once per return from a task.
            currentTaskId = null;
            fetchTips(ApiUrls.CRM_GAMES_URL + "home/?" + AppInfo.getCommonQuery());
        }
    }

    @Override
    public void onDownloadProgress(final String name, final int progress) {
        // escape for a single-quoted JS string literal
        final String safeName = (name == null) ? null : name.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are escaped before quotes so the name stays inside its single-quoted
        // argument. Name O'Neil with progress 40 gives onProgress('O\'Neil',2,40). Posting to the
        // WebView runs loadUrl on its thread, since progress may arrive from elsewhere.
        final String script = String.format("javascript:onProgress('%s',%d,%d)", safeName, 2, progress);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.am;
    }

    @Override
    public boolean onBackPressed() {
        // Steps back through WebView history first. It always returns true, so the press counts as
        // handled either way.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // R.id.ag and the title act as back. The tips view (f7) and the detail button (f6) open a
        // details page.
        if (v.getId() == R.id.ag || v.getId() == R.id.title) {
            onBackPressed();
        } else if (v.getId() == R.id.f7 || v.getId() == R.id.f6) {
            // With no current task, the home details page opens. Otherwise the task details page
            // opens, with the username and profile picture URL-encoded.
            if (TextUtils.isEmpty(currentTaskId)) {
                DeepLinkRouter.handleDeepLink(v.getContext(), ApiUrls.CRM_GAMES_URL + "home/details/?" + AppInfo.getCommonQuery());
            } else {
                String name = AppInfo.encode(userContext.userInfo.getUsername(), "utf-8");
                String pic = AppInfo.encode(userContext.userInfo.getProfilePic(), "utf-8");
                DeepLinkRouter.handleDeepLink(v.getContext(), ApiUrls.CRM_GAMES_URL + "task/details/?" + AppInfo.getCommonQuery()
                        + "&task_id=" + currentTaskId + "&name=" + name + "&pic=" + pic);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!finishOnDestroy) {
            getActivity().finish();
        }
        // Restarts the background music paused in onViewCreated.
        soundManager.playBgm();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog appears again after returning from settings until
        // both permissions are granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            DialogInfo info = new DialogInfo("安全提示", "gyhlzzx://action?target=request_permission", "设置");
            // When the rationale flag is false, the positive button opens this app's system
            // details settings page instead of requesting again.
            if (showRationale) {
                info.setMessage("小游戏需要获得权限才能正确获得收入数据");
            } else {
                info.setMessage("小游戏需要获得权限才能正确获得收入数据\n请在应用详情页面点击权限管理并打开所有权限");
                info.setPosIntent("package:" + getContext().getPackageName() + "#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;launchFlags=272629760;end");
                info.setPosLabel("手动设置");
            }
            // Without an OAID, the negative button leaves the page instead of asking again.
            if (!TextUtils.isEmpty(AppInfo.getOaid())) {
                info.setNegIntent("gyhlzzx://action?target=request_permission");
                info.setNegLabel("取消");
            } else {
                info.setNegIntent("gyhlzzx://action?target=back");
                info.setNegLabel("退出");
            }
            showDialog(info);
        }

        // 重新获取设备标识
        if (TextUtils.isEmpty(AppInfo.getImei())) {
            // Retried on every resume while the IMEI is still empty.
            AppInfo.loadDeviceId(getContext());
        }

        // loaded makes the page load, the tips fetch and the games event happen once. If neither
        // IMEI nor OAID is known, loaded stays false and the next resume tries again.
        if (loaded) return;
        if (TextUtils.isEmpty(AppInfo.getImei()) && TextUtils.isEmpty(AppInfo.getOaid())) {
            // 获取设备标识失败
            Logger.event("games_error", null);
            return;
        }
        loaded = true;
        String url;
        if (!TextUtils.isEmpty(initialTaskId)) {
            // The signed query from SignedUrlBuilder carries the user and device ids;
            // initialTaskId opens that task's page directly.
            url = "https://h5.ads66.com/v2/tasks.html?" + SignedUrlBuilder.buildSignedQuery(getContext()) + "&task_id=" + initialTaskId;
        } else {
            url = "https://h5.ads66.com/v2/home?" + SignedUrlBuilder.buildSignedQuery(getContext());
        }
        webView.loadUrl(url);
        fetchTips(ApiUrls.CRM_GAMES_URL + "home/?" + AppInfo.getCommonQuery());

        Logger.event("games", null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        userContext = UserContext.obtainInstance(context);

        soundManager = SoundManager.getInstance(context);
        titleView = view.findViewById(R.id.title);
        tipsView = view.findViewById(R.id.f7);
        gifView = view.findViewById(R.id.f8);
        webView = view.findViewById(R.id.f9);

        titleView.setText("游戏中心");
        titleView.setOnClickListener(this);
        tipsView.setOnClickListener(this);

        View detailButton = view.findViewById(R.id.f6);
        if (!userContext.getBoolean("games_tips_enable", false)) {
            detailButton.setVisibility(View.GONE);
        } else {
            detailButton.setOnClickListener(this);
        }

        // Paired with playBgm in onDestroy.
        soundManager.pauseBgm();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(context);
        webView.setWebViewClient(webViewClient);
        FullscreenChromeClient chromeClient = new FullscreenChromeClient(getActivity(), (ViewGroup) view, this);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadHandler(context));
        WebSettingsHelper.configure(webView);

        // Settings are re-read after WebSettingsHelper.configure, so the suffix goes onto the user
        // agent that configure left.
        settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        ua += ";duoyou-ad-android";
        settings.setUserAgentString(ua);

        // Page scripts reach JsBridge under the name dysdk, and this fragment receives its
        // download progress.
        webView.addJavascriptInterface(new JsBridge(context, this), "dysdk");
    }
}
