package net.caltano.stats;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.softmgr.net.DnsFallbackCallback;
import com.softmgr.net.HttpClient;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;

/**
 * Events and errors of the app: written to the log, and events also sent to the stat server once
 * the user has agreed to the privacy terms ({@link #init}).
 */
public final class Logger {

    private static final String TAG = "Logger";

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Reports the first start of the app on this device.
     */
    public static void activate(Context context) {
        new UserApi(context).postCommon(ApiUrls.ACTIVE_URL);
        UserContext.obtainInstance(context).put("activated", true);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void event(String action, String value) {
        Log.i(TAG, action + (value != null ? " " + value : ""));
        if (appContext != null) {
            String url = String.format(ApiUrls.EVENT_URL_FORMAT, "app", action,
                    AppInfo.encode(value, "utf-8"), "", AppInfo.getCommonQuery());
            new HttpClient(appContext).request(url, String.class, new DnsFallbackCallback<String>());
        }
    }

    public static void error(Throwable e) {
        Log.e(TAG, "error", e);
    }
}
