/*
 * Exposes methods to page JavaScript in the game centre WebView. They check whether an app is
 * launchable, download and install an APK while reporting progress to the listener, open a URL as
 * an intent, and launch a package. All calls use the application context, so the bridge holds no
 * activity.
 */
package net.caltano.eliminate.games;

import android.content.Context;
import android.webkit.JavascriptInterface;

import net.caltano.stats.Logger;
import net.caltano.util.ApkInstaller;
import net.caltano.util.IntentUtil;

public final class JsBridge {
    private Context appContext;
    private ProgressListener progressListener;

    public JsBridge(Context context, ProgressListener listener) {
        appContext = context.getApplicationContext();
        progressListener = listener;
    }

    @JavascriptInterface
    public final int checkAppInstalled(String pkgName) {
        // Returns 1 or 0 rather than a boolean to the script side.
        return ApkInstaller.hasLaunchablePackage(appContext, new String[]{pkgName}) ? 1 : 0;
    }

    @JavascriptInterface
    public final void downloadAndInstall(String name, String packageName) {
        Logger.event("games_inst", packageName);
        // packageName is only logged. The download is driven by name, and a new
        // DownloadProgressBar relays its progress under that name.
        ApkInstaller.downloadAndInstall(appContext, name, new DownloadProgressBar(appContext, name, progressListener));
    }

    @JavascriptInterface
    public final void openBrowser(String url) {
        IntentUtil.startIntentUri(appContext, url);
    }

    @JavascriptInterface
    public final void startApp(String packageName) {
        Logger.event("games_start", packageName);
        IntentUtil.launchPackage(appContext, packageName);
    }
}
