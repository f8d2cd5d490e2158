/*
 * Gets the APK behind an ApiAdInfo onto the device and starts it. install strips any intent suffix
 * from the ad URL and first tries the file already cached for that URL. If no cached file exists,
 * it downloads one on a background thread, and DownloadCallback reports the result and repeats the
 * install attempt. installFromFile is the shared step: for a valid archive it reads the package
 * name, launches the app if it can, and otherwise hands the file to the installer.
 */
package com.dorvalio.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.a.b.AjaxStatus;

import java.io.File;

import com.softmgr.plugin.ArchiveUtils;
import net.caltano.stats.Logger;
import net.caltano.util.ApkInstaller;
import net.caltano.util.IntentUtil;

public class ApiCpaAdDownload {
  private static final String TAG = "ApiCpaAdDownload";

  public static boolean install(final Context context, final ApiAdInfo info) {
    String url = info.getUrl();
    // Everything from the "#Intent;" marker onward is dropped, so the cache file name and the
    // download both use only the plain part of the URL.
    if (url.contains("#Intent;")) {
      url = url.substring(0, url.indexOf("#Intent;"));
    }
    final File file = ApkInstaller.getApkFile(context, url);
    // Runs before the existence check. A valid cached file is launched or installed at once, while
    // an invalid one is deleted, so the check below then starts a fresh download.
    installFromFile(context, file, info, true);
    if (!file.exists()) {
      file.getParentFile().mkdirs();
      HttpDownloader.downLoad(url, file, new DownloadCallback(context, info));
      Logger.logEvent("download", "start", file.getName(), url);
    } else {
      info.onDownloaded(context);
    }
    // Always true, whatever the download or install outcome.
    return true;
  }

  private static class DownloadCallback extends HttpDownloader.AjaxCallback {
    private Context mContext;
    private ApiAdInfo mApiAdInfo;

    public DownloadCallback(Context context, ApiAdInfo apiAdInfo) {
      mContext = context.getApplicationContext();
      this.mApiAdInfo = apiAdInfo;
    }

    @Override
    public void callback(String url, File file, AjaxStatus status) {
      // A null file means a non-200 response or an exception in HttpDownloader; the URL is then
      // handed to IntentUtil.openUriForPackage instead.
      if (null != file) {
        mApiAdInfo.onDownloaded(mContext);
        String pkg = installFromFile(mContext, file, mApiAdInfo, true);
        Logger.logEvent("download", "finish", file.getName(), pkg);
      } else {
        IntentUtil.openUriForPackage(mContext, url, null);
        Logger.logEvent("download", "error", url);
      }
      // Cleared on both success and failure, after the install attempt or fallback has run.
      mApiAdInfo.setDownloadStatus(false);
    }
  }

  private static String installFromFile(Context context, File file, ApiAdInfo info, boolean deleteInvalid) {
    String pkg = null;
    if (ArchiveUtils.isValidZip(file)) {
      pkg = ArchiveUtils.getArchivePackageName(context, file.getAbsolutePath());
      if (!TextUtils.isEmpty(pkg)) {
        info.setPkgName(pkg);
      }
      boolean launchResult = false;
      boolean install = false;
      // Launching is tried first, and only a failed launch sends the file to the installer, yet
      // onInstall is reported either way. An empty but non-null name also enters this path without
      // being stored by setPkgName.
      if (null != pkg) {
        install = true;
        launchResult = IntentUtil.launchPackage(context, pkg);
      }

      if (install) {
        if (!launchResult) {
          ApkInstaller.installApk(context, file);
          Logger.logEvent("download", "install", file.getName(), pkg);
        }
        info.onInstall(context);
      }
    } else if (deleteInvalid && null != file && file.exists()) {
      file.delete();
    }
    return pkg;
  }

  public static boolean installIfDownloaded(Context context, ApiAdInfo info) {
    File file = ApkInstaller.getApkFile(context, info.getUrl());
    String pkg = installFromFile(context, file, info, false);
    // True only when the cached file is a valid archive with a readable package name; as a side
    // effect the app is also launched or installed.
    return null != pkg;
  }
}
