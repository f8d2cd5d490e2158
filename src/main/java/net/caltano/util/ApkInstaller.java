package net.caltano.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.caltano.base.MainApplication;
import net.caltano.stats.Logger;

/**
 * Installed apps, and APK download and install.
 */
public final class ApkInstaller {

    public static boolean hasLaunchablePackage(Context context, String[] packages) {
        return launchableMask(context, packages) != 0;
    }

    /**
     * Bit i is set when packages[i] is installed with a launcher entry.
     */
    public static int launchableMask(Context context, String[] packages) {
        PackageManager manager = context.getPackageManager();
        int mask = 0;
        for (int i = 0; i < packages.length && i < 31; i++) {
            if (packages[i] != null && manager.getLaunchIntentForPackage(packages[i]) != null) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /**
     * The packages that have a launcher entry, comma separated.
     */
    public static String listLauncherPackages(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        StringBuilder packages = new StringBuilder();
        for (ResolveInfo info : activities) {
            if (packages.length() > 0) {
                packages.append(',');
            }
            packages.append(info.activityInfo.packageName);
        }
        return packages.toString();
    }

    public static File getApkFile(Context context, String url) {
        return new File(MainApplication.getExternalFile("ads"), UrlHashUtil.hash(url) + ".apk");
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".files", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentUtil.startActivitySafe(context, intent);
    }

    /**
     * Downloads the APK on a background thread, showing the progress on the bar (its max is the
     * size, every read increments it), then starts its install.
     */
    public static void downloadAndInstall(final Context context, final String url, final ProgressBar progressBar) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = getApkFile(context, url);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final int length = connection.getContentLength();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(Math.max(length, 1));
                        }
                    });
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            final int read = n;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.incrementProgressBy(read);
                                }
                            });
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            installApk(context, file);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }).start();
    }
}
