package net.caltano.conf.update;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.json.JsonProperty;
import net.caltano.stats.AppInfo;
import net.caltano.ui.BaseActivity;
import net.caltano.util.TimeUtils;

/**
 * Asks the update server for the newest version and offers it as a dialog ("update"), whose button
 * downloads and installs it. The answer's envelope also carries the server's config (cmd links).
 */
public final class UpdateManager implements DataLoadedListener {

    private static final long CHECK_INTERVAL = 60 * 60 * 1000L;

    private final Context context;
    private final DataLoadedListener listener;
    private final UserContext userContext;
    private boolean manual;
    private int versionCode;
    private String versionName;
    private String url;
    private String desc;

    public UpdateManager(Context context) {
        this(context, null);
    }

    public UpdateManager(Context context, DataLoadedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.userContext = UserContext.obtainInstance(context);
    }

    /**
     * Checks at most once an hour.
     */
    public void checkUpdate() {
        if (TimeUtils.isExpired(userContext.getInt("time_update", 0) * 1000L, CHECK_INTERVAL)) {
            loadConfig();
        }
    }

    /**
     * Checks now and says so when there is nothing newer.
     */
    public void checkUpdateNow() {
        manual = true;
        loadConfig();
    }

    public void loadConfig() {
        Map<String, String> params = userContext.getCommonParams();
        new UserApi(context, this).post(ApiUrls.LATEST_URL, params);
    }

    /**
     * Offers the newest version found, whose dialog downloads it; checks first when none was found.
     */
    public void download() {
        String latest = userContext.getString("update_url", null);
        if (TextUtils.isEmpty(latest)) {
            checkUpdateNow();
        } else {
            BaseActivity.showDialog(createDialog(userContext.getString("update_name", ""), latest,
                    userContext.getString("update_desc", null)));
        }
    }

    /**
     * A target the app does not know: the server's deep-link endpoint answers what to do.
     */
    public void handleAction(String target) {
        Map<String, String> params = userContext.getCommonParams();
        params.put("target", String.valueOf(target));
        new UserApi(context).post(ApiUrls.DEEPLINK_URL, params);
    }

    private static DialogInfo createDialog(String name, String apkUrl, String message) {
        DialogInfo info = new DialogInfo("发现新版本 v" + name, apkUrl, "立即更新");
        info.setMessage(message);
        info.setNegLabel("以后再说");
        info.setFrom("update");
        return info;
    }

    @JsonProperty("version_code")
    public void setVersionCode(int code) {
        versionCode = code;
    }

    @JsonProperty("version_name")
    public void setVersionName(String name) {
        versionName = name;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void onDataLoaded(int code) {
        userContext.put("time_update", (int) (System.currentTimeMillis() / 1000));
        if (code >= 0 && !TextUtils.isEmpty(url) && versionCode > AppInfo.getAppVersion()) {
            userContext.put("update_url", url);
            userContext.put("update_name", versionName == null ? "" : versionName);
            userContext.put("update_desc", desc == null ? "" : desc);
            BaseActivity.showDialog(createDialog(versionName, url, desc));
        } else if (code >= 0) {
            userContext.remove("update_url");
            if (manual) {
                BaseActivity.showToast("已是最新版本");
            }
        }
        if (listener != null) {
            listener.onDataLoaded(code);
        }
    }
}
