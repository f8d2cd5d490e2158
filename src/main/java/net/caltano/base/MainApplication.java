package net.caltano.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import net.caltano.conf.AppConfig;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.push.PushService;
import net.caltano.stats.AppInfo;
import net.caltano.util.FileUtil;

/**
 * The application: gives its context to the parts that have none, and starts the update service.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * A file in the app's folder of the shared storage, which outlives a reinstall.
     */
    public static File getExternalStorageFile(String dir, String name) {
        return new File(new File(new File(Environment.getExternalStorageDirectory(), "." + AppConfig.channel), dir), name);
    }

    /**
     * The app's own folder of that name on the external storage.
     */
    public static File getExternalFile(String dir) {
        File file = instance.getExternalFilesDir(dir);
        return file != null ? file : new File(instance.getFilesDir(), dir);
    }

    public static void clearAllCaches(Context context) {
        FileUtil.deleteRecursively(context.getCacheDir());
        FileUtil.deleteRecursively(context.getExternalCacheDir());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInfo.loadDeviceId(this);
        startService(new Intent(this, PushService.class));
    }

    /**
     * Keeps the app's own links inside the app.
     */
    public void redirectIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null && DeepLinkRouter.SCHEME.equals(data.getScheme())) {
            intent.setPackage(getPackageName());
        }
    }
}
