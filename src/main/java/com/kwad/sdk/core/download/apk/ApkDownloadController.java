/*
 * Tracks one ad's APK download through a numeric status stored on its AdInfo, and decides what a
 * click on the ad does. Callbacks from the download layer change that status, report the event to
 * the ad backend at most once per DownloadActionFlag, and push the new state to registered
 * listeners on the main thread. startDownload first checks the status against the device: whether
 * the package is installed, whether the downloaded file exists and whether the download proxy has
 * a cached file. It then opens a market page, an interceptor dialog, a landing page or a download
 * dialog, or it downloads, pauses, installs or opens the app. Background tasks save downloaded and
 * installed ad records while holding HomeApkBannerDataManager's class lock. The constructor adds
 * the instance to DownloadListenerRegistry's helperMap, so release must be called to remove it.
 */
package com.kwad.sdk.core.download.apk;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwad.sdk.KsAdSDKImpl;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.core.NotificationStore;
import com.kwad.sdk.core.cache.CacheCleanupScheduler;
import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.core.download.ApkInstallHelper;
import com.kwad.sdk.core.download.DownloadActionFlag;
import com.kwad.sdk.core.download.DownloadListenerRegistry;
import com.kwad.sdk.core.download.DownloadRequestFactory;
import com.kwad.sdk.core.download.DownloadStatusCallback;
import com.kwad.sdk.core.download.InstallTipsManager;
import com.kwad.sdk.core.download.InstallTipsTask;
import com.kwad.sdk.core.g.dialog.DownloadDialog;
import com.kwad.sdk.core.log.KsLogger;
import com.kwad.sdk.core.page.AdLandPageActivityProxy;
import com.kwad.sdk.core.page.AdWebViewActivityProxy;
import com.kwad.sdk.core.report.AdEventReporter;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.common.MarketUtils;
import com.kwad.sdk.common.PackageUtils;
import com.kwad.sdk.common.StringUtils;
import com.kwad.sdk.common.ThreadUtils;
import com.kwad.sdk.home.banner.HomeApkBannerDataManager;
import com.kwad.sdk.home.banner.InstalledApkRecord;
import com.kwad.sdk.proxy.download.AdDownloadProxy;
import com.download.task.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Most callbacks act only when their id equals taskInfo.downloadId. onInstalled and
 * onDownloadReset have no such check and change the status on every call.
 */
public final class ApkDownloadController implements DownloadStatusCallback {
    /**
     * Posting to the main looper lets calls from other threads change and iterate the
     * unsynchronized listener list on a single thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When set and intercept returns true, startDownload does nothing more itself. Whatever
     * happens next depends on the click listener it passed in, which acts only on the positive
     * button.
     */
    public DialogClickInterceptor clickInterceptor;
    AdTemplate adModel;
    /**
     * Holds the shared status, progress, byte counts and downloaded file path. Every callback and
     * refreshDownloadState writes to it, and notifyListener reads from it.
     */
    public AdInfo taskInfo;
    /**
     * New listeners are inserted at index 0, so the newest listener is notified first. A listener
     * that is already present is never added twice.
     */
    List<KsAppDownloadListener> listeners = new ArrayList<>();
    /**
     * Copied once from the ad's downloadConfig.downloadPauseEnabled. With allowPause, it decides
     * whether a click during a running download pauses that download.
     */
    private boolean installTipsEnabled;
    /**
     * Cleared at each startDownload and set when the H5 fallback page opens. The fallback
     * therefore opens at most once per click, even if several failure events arrive.
     */
    private boolean landingPageOpened;
    /**
     * Set only when onDownloadStarted sees a new start. If no start was ever seen it stays 0, so
     * the elapsed time in onDownloadFailed becomes the whole epoch time and the fallback window is
     * effectively never met.
     */
    private long downloadStartTime;
    /**
     * Passed unchanged to the finished, resumed, paused and waiting reports. It may be null when
     * one of the shorter constructors is used.
     */
    private JSONObject extraParams;

    /**
     * The boolean return tells startDownload whether the interceptor took over the click.
     * Returning false lets the normal landing-page, dialog or direct-download path run.
     */
    public interface DialogClickInterceptor {
        boolean intercept(DialogInterface.OnClickListener onClickListener);
    }

    public ApkDownloadController(AdTemplate ad) {
        this(ad, null, null);
    }

    public ApkDownloadController(AdTemplate ad, KsAppDownloadListener listener) {
        this(ad, null, listener);
    }

    public ApkDownloadController(AdTemplate ad, JSONObject extraParams) {
        this(ad, extraParams, null);
    }

    /**
     * Registers this controller in the shared helperMap, keyed by the controller itself, and
     * registers its AdTemplate. The entry stays until release is called, so controllers that are
     * never released stay reachable from the registry.
     */
    public ApkDownloadController(AdTemplate ad, JSONObject extraParams, KsAppDownloadListener listener) {
        this.adModel = ad;
        this.taskInfo = AdInfoHelper.getAdInfo(ad);
        this.extraParams = extraParams;
        if (listener != null) {
            addListener(listener);
        }
        DownloadListenerRegistry registry = DownloadListenerRegistry.getInstance();
        registry.helperMap.put(this, this.adModel);
        DownloadListenerRegistry.getInstance().registerAdTemplate(this.adModel);
        this.installTipsEnabled = AdInfoHelper.getAdInfo(this.adModel).downloadConfig.downloadPauseEnabled;
    }


    /**
     * The runnable reads the status when it runs, not when it was posted. Several quick status
     * changes can therefore deliver the latest state several times and skip the states in between.
     */
    private void notifyListeners() {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Iterating over a copy lets a listener add or remove listeners during its
                // callback without causing a ConcurrentModificationException on the live list.
                List<KsAppDownloadListener> snapshot = new ArrayList<>(ApkDownloadController.this.listeners.size());
                snapshot.addAll(ApkDownloadController.this.listeners);
                Iterator<KsAppDownloadListener> it = snapshot.iterator();
                while (it.hasNext()) {
                    KsAppDownloadListener ksAppDownloadListener = it.next();
                    if (ksAppDownloadListener != null) {
                        ApkDownloadController.this.notifyListener(ksAppDownloadListener);
                    }
                }
            }
        });
    }

    /**
     * The order of the checks matters. An installed package always wins and sets 12. A stale 12
     * whose app was uninstalled falls back to 0. A finished 8 whose file is gone also falls back
     * to 0. Only then can an idle 0 be upgraded to 8 from the proxy cache. Example: an app is
     * uninstalled after install while its APK is still cached, so 12 becomes 0 and then 8, and the
     * next click reinstalls it.
     */
    private void refreshDownloadState() {
        String packageName = this.taskInfo.adBaseInfo.appPackageName;
        Context context = KsAdSDKImpl.get().getContext();
        // Without an application context the status is left exactly as the callbacks set it.
        if (context != null) {
            if (PackageUtils.isAppInstalled(context, packageName)) {
                this.taskInfo.status = 12;
                return;
            }
            if (this.taskInfo.status == 12) {
                this.taskInfo.status = 0;
                this.taskInfo.progress = 0;
            }
            if (this.taskInfo.status == 8 && (TextUtils.isEmpty(this.taskInfo.downloadFilePath) || !new File(this.taskInfo.downloadFilePath).exists())) {
                this.taskInfo.status = 0;
                this.taskInfo.progress = 0;
            }
            if (this.taskInfo.status == 0) {
                AdDownloadProxy proxyForDownload = KsAdSDKImpl.get().getProxyForDownload();
                if (proxyForDownload != null) {
                    String filePath = proxyForDownload.getDownloadedFilePath(DownloadRequestFactory.createRequest(this.taskInfo));
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        this.taskInfo.downloadFilePath = filePath;
                        this.taskInfo.status = 8;
                    }
                }
            }
        }
    }

    /**
     * Returns 1 when it called downloadApk directly, or when a running download (2 or 3) was left
     * alone because pausing was not allowed. Every other path returns 0. skipDialog only
     * suppresses the DownloadDialog branch, not the interceptor or the landing page.
     */
    public final int startDownload(Context context, boolean allowPause, boolean skipDialog) {
        boolean handled;
        this.landingPageOpened = false;
        // Syncing first means the switch acts on the device's real state; an app that is already
        // installed is opened instead of downloaded again.
        refreshDownloadState();

        switch (this.taskInfo.status) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                // The market is tried before any dialog. A successful jump is reported and ends
                // the click without starting a download here.
                String marketUrl = this.taskInfo.adConversionInfo.marketUrl;
                if (!TextUtils.isEmpty(marketUrl) && MarketUtils.openMarket(KsAdSDKImpl.get().getContext(), marketUrl, taskInfo.adBaseInfo.appPackageName)) {
                    AdReportManager.reportMarketJump(this.adModel);
                    return 0;
                }
                if (context != null) {
                    // The click listener reads the status again when the button is pressed,
                    // because download events can change it while the dialog is open.
                    if (this.clickInterceptor != null && this.clickInterceptor.intercept(new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE; negative and neutral clicks
                            // do nothing.
                            if (which == -1) {
                                switch (ApkDownloadController.this.taskInfo.status) {
                                    case 0:
                                    case 1:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                        ApkDownloadController.this.downloadApk();
                                        return;
                                    case 8:
                                    case 9:
                                    case 11:
                                        ApkDownloadController.this.installApk();
                                        return;
                                    case 12:
                                        ApkDownloadController.this.openApp();
                                        return;
                                    default:
                                        return;
                                }
                            }
                        }
                    })) {
                        handled = true;
                    } else if (AdConfigCenter.isLandPageEnabled() && !StringUtils.isEmpty(this.taskInfo.downloadConfig.landingPageUrl)) {
                        if (this.taskInfo.status != 4 && AdInfoHelper.isLandPageAd(this.adModel)
                                && !AdLandPageActivityProxy.isDownloadDialogShowing()) {
                            AdLandPageActivityProxy.launch(context, this.adModel, this.taskInfo.downloadConfig.landingPageUrl);
                            handled = true;
                        } else {
                            handled = false;
                        }
                    } else if (!DownloadDialog.isDialogShowing() && this.taskInfo.status != 4
                            && DownloadDialog.shouldShowDialog(context, this.adModel) && !skipDialog) {
                        // If showDialog returns false, the click still leads to a direct download
                        // below.
                        handled = DownloadDialog.showDialog(context, this.adModel);
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                // Every path not taken by a market, interceptor, landing page or dialog starts the
                // download immediately, including a null context.
                if (!handled) {
                    downloadApk();
                    return 1;
                }
                return 0;
            case 2:
            case 3:
                // Both the caller's allowPause and the ad's config flag must be true. Without a
                // context the pause is skipped, but 0 is still returned.
                if (allowPause && this.installTipsEnabled) {
                    Context appContext = KsAdSDKImpl.get().getContext();
                    if (appContext != null) {
                        ApkInstallHelper.pauseDownload(appContext, this.taskInfo.downloadId);
                    }
                    return 0;
                }
                return 1;
            case 8:
            case 9:
            case 11:
                installApk();
                return 0;
            // Status 10, which onDownloadReset sets, and any unknown value make a click do
            // nothing.
            case 10:
            default:
                return 0;
            case 12:
                openApp();
                return 0;
        }
    }

    @Override
    public final String getDownloadKey() {
        return this.taskInfo.downloadId;
    }

    /**
     * Writes the AdTemplate's progress, not taskInfo.progress, which is the value notifyListener
     * reports.
     */
    public final void setProgress(int progress) {
        this.adModel.progress = progress;
    }

    /**
     * Turns the current status into one listener callback. Statuses 5, 6, 10 and 11 produce no
     * callback. Status 4 reaches only AppDownloadListener subtypes, and 8 and 9 both produce
     * onDownloadFinished.
     */
    final void notifyListener(KsAppDownloadListener ksAppDownloadListener) {
        int progress = this.taskInfo.progress;
        switch (this.taskInfo.status) {
            case 0:
                ksAppDownloadListener.onIdle();
                return;
            case 1:
                // A fresh start is shown as 0 percent before the started callback, so any progress
                // left from an earlier attempt is replaced.
                ksAppDownloadListener.onProgressUpdate(0);
                notifyDownloadStarted(ksAppDownloadListener);
                return;
            case 2:
            case 3:
                ksAppDownloadListener.onProgressUpdate(progress);
                return;
            case 4:
                if ((ksAppDownloadListener instanceof AppDownloadListener)) {
                    AppDownloadListener appDownloadListener = (AppDownloadListener) ksAppDownloadListener;
                    appDownloadListener.onPaused(progress);
                }
                return;
            case 5:
            case 6:
            case 10:
            case 11:
            default:
                return;
            case 7:
                ksAppDownloadListener.onDownloadFailed();
                return;
            case 8:
            case 9:
                ksAppDownloadListener.onDownloadFinished();
                return;
            case 12:
                ksAppDownloadListener.onInstalled();
                return;
        }
    }

    /**
     * Only a plain KsAppDownloadListener has its onDownloadStarted wrapped in a try block, with
     * any Throwable logged. An AppDownloadListener's exception propagates to the caller.
     */
    private void notifyDownloadStarted(KsAppDownloadListener ksAppDownloadListener) {
        if ((ksAppDownloadListener instanceof AppDownloadListener)) {
            AppDownloadListener appDownloadListener = (AppDownloadListener) ksAppDownloadListener;
            appDownloadListener.onDownloadStarted();
            return;
        }
        try {
            ksAppDownloadListener.onDownloadStarted();
        } catch (Throwable th) {
            KsLogger.printStackTrace(th);
        }
    }


    @Override
    public final void onInstalled(DownloadActionFlag downloadActionFlag) {
        boolean opened = false;
        if (downloadActionFlag.canReport()) {
            AdReportManager.reportInstalled(this.adModel);
            downloadActionFlag.reported = true;
            if (Build.VERSION.SDK_INT < 29 && AdConfigCenter.AdConfigKeys.forceOpenAfterInstall.getValue().intValue() == 1
                    && this.adModel.autoOpenAfterInstall) {
                String packageName = this.taskInfo.adBaseInfo.appPackageName;
                Context context = KsAdSDKImpl.get().getContext();
                if (context == null || TextUtils.isEmpty(packageName)) {
                    KsLogger.w("ApkDownloadHelper", "forceOpenApp fail appContext:" + context + "--appPkgName:" + packageName);
                } else {
                    opened = PackageUtils.launchApp(context, packageName);
                    if (opened) {
                        AdReportManager.reportForceOpenApp(this.adModel);
                    }
                }
            }
        }
        // A final copy is needed for the runnable to capture the result of the force-open.
        final boolean appOpened = opened;

        // On a background thread, the ad is removed from the downloaded records. If the app was
        // not force-opened, it is also added to the installed records and both the list and a
        // per-record file are written.
        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                // Drop the ad from the persisted list of downloaded apks
                HomeApkBannerDataManager manager = HomeApkBannerDataManager.getInstance();
                AdTemplate adTemplate = ApkDownloadController.this.adModel;
                // Locking the class object serialises these read-modify-write steps with the other
                // record tasks in this file, which take the same lock.
                synchronized (HomeApkBannerDataManager.class) {
                    InstalledApkRecord record = InstalledApkRecord.fromAdTemplate(adTemplate);
                    if (record != null) {
                        boolean removed = false;
                        Iterator<InstalledApkRecord> iterator = manager.downloadedRecords.iterator();
                        while (iterator.hasNext()) {
                            InstalledApkRecord existing = iterator.next();
                            // The loop goes through the whole list, so every entry with the same
                            // id is removed, duplicates included.
                            if (TextUtils.equals(record.id, existing.id)) {
                                iterator.remove();
                                removed = true;
                            }
                        }
                        if (removed) {
                            ObjectOutputStream stream = null;
                            try {
                                // The whole list is rewritten. If writing fails, the error is only
                                // logged and the in-memory list still lacks the removed record.
                                stream = new ObjectOutputStream(new FileOutputStream(manager.downloadedDataFile));
                                stream.writeObject(manager.downloadedRecords);
                            } catch (Exception e) {
                                KsLogger.i("HomeApkBannerDataManager", " removeApkDownloadedData e" + e);
                            } finally {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (Exception e) {
                                        KsLogger.i("HomeApkBannerDataManager", " removeApkDownloadedData close e" + e);
                                    }
                                }
                            }
                        }
                    }
                }

                // An app that was opened automatically is not added to the installed records.
                if (!appOpened) {
                    // Persist the ad as installed so it can be shown later
                    HomeApkBannerDataManager installedManager = HomeApkBannerDataManager.getInstance();
                    AdTemplate installedAd = ApkDownloadController.this.adModel;
                    synchronized (HomeApkBannerDataManager.class) {
                        ObjectOutputStream listStream = null;
                        ObjectOutputStream recordStream = null;
                        try {
                            InstalledApkRecord record = InstalledApkRecord.fromAdTemplate(installedAd);
                            if (record != null) {
                                // The record is pushed before anything is written. If a write
                                // fails, the in-memory list still has it, but the files do not.
                                installedManager.installedRecords.push(record);
                                listStream = new ObjectOutputStream(new FileOutputStream(installedManager.installedDataFile));
                                listStream.writeObject(installedManager.installedRecords);
                                // getRecordFile is called with false here and with true in
                                // onDownloadFinished.
                                File file = installedManager.getRecordFile(record, false);
                                recordStream = new ObjectOutputStream(new FileOutputStream(file));
                                recordStream.writeObject(installedAd);
                            }
                        } catch (Exception e) {
                            KsLogger.i("HomeApkBannerDataManager", " addInstalledData e" + e);
                        } finally {
                            try {
                                if (listStream != null) {
                                    listStream.close();
                                }
                                if (recordStream != null) {
                                    recordStream.close();
                                }
                            } catch (Exception e) {
                                KsLogger.i("HomeApkBannerDataManager", " addInstalledData close e" + e);
                            }
                        }
                    }
                }
            }
        });
        // Removes the stored download-complete notification entry for this downloadId, both in
        // memory and in shared preferences. This is skipped entirely when there is no context.
        String downloadId = AdInfoHelper.getAdInfo(this.adModel).downloadId;
        NotificationStore notificationStore = NotificationStore.NotificationStoreHolder.get();
        if (KsAdSDKImpl.get()
                .getContext() != null) {
            notificationStore.notifications.remove(downloadId);
            KsAdSDKImpl.get()
                    .getContext()
                    .getSharedPreferences("ksadsdk_notification_download_complete", 0)
                    .edit()
                    .remove(downloadId)
                    .apply();
        }
        // Set last, so the background tasks and reports above do not depend on it. Listeners then
        // get onInstalled.
        this.taskInfo.status = 12;
        notifyListeners();
    }

    /**
     * Status 11 produces no listener callback, but startDownload treats 11 like a finished file
     * and installs it.
     */
    @Override
    public final void onDownloadStopped(String downloadId) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            this.taskInfo.status = 11;
            notifyListeners();
        }
    }

    /**
     * Every progress event overwrites the counters and posts one runnable. Frequent events mean
     * equally frequent main-thread callbacks.
     */
    @Override
    public final void onDownloadProgress(String downloadId, int progress, int soFarBytes, int totalBytes) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            this.taskInfo.status = 3;
            this.taskInfo.progress = progress;
            this.taskInfo.soFarBytes = soFarBytes;
            this.taskInfo.totalBytes = totalBytes;
            notifyListeners();
        }
    }

    /**
     * Marks the download failed, reports the failure once per flag, and may open the H5 page as a
     * fallback.
     */
    @Override
    public final void onDownloadFailed(String downloadId, int errorCode, String errorMsg, DownloadActionFlag downloadActionFlag) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            this.taskInfo.status = 7;
            notifyListeners();
            if (downloadActionFlag.canReport()) {
                AdReportManager.DownloadFailInfo failInfo = new AdReportManager.DownloadFailInfo(errorCode, errorMsg);
                AdReportManager.reportDownloadFailed(this.adModel, failInfo);
                String downloadUrl = this.taskInfo.adConversionInfo.downloadUrl;
                AdEventReporter.reportDownloadFailed(this.adModel, downloadUrl, failInfo.toJson()
                        .toString());
                downloadActionFlag.reported = true;
            }
            // Times are in milliseconds. Example: with h5FallbackTimeout 5000, a start at t and a
            // failure at t+3000 opens the H5 page; a failure at t+6000 does not. A zero or
            // negative timeout, or an empty h5Url, disables the fallback.
            if (this.taskInfo.adConversionInfo.h5FallbackTimeout > 0 && !this.landingPageOpened
                    && System.currentTimeMillis() - this.downloadStartTime < this.taskInfo.adConversionInfo.h5FallbackTimeout
                    && !TextUtils.isEmpty(this.taskInfo.adConversionInfo.h5Url)) {
                // Launched with the SDK's application context rather than a caller's activity.
                AdWebViewActivityProxy.launch(KsAdSDKImpl.get()
                        .getContext(), this.adModel);
                this.landingPageOpened = true;
            }
        }
    }

    /**
     * Reporting and the start timestamp happen only on a change into status 1. A repeated start
     * event neither reports twice nor restarts the fallback timer.
     */
    @Override
    public final void onDownloadStarted(String downloadId, DownloadActionFlag downloadActionFlag) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            if (this.taskInfo.status != 1) {
                if (downloadActionFlag.canReport()) {
                    AdReportManager.reportDownloadStarted(this.adModel);
                    downloadActionFlag.reported = true;
                }
                this.downloadStartTime = System.currentTimeMillis();
            }
            this.taskInfo.status = 1;
            notifyListeners();
        }
    }

    /**
     * The path and progress are updated on every matching event. The one-time work runs only when
     * the status is not already 8 and the AdTemplate's downloadFinishReported is false. That flag
     * lives on the shared AdTemplate, so other controllers for the same ad skip the work too.
     */
    @Override
    public final void onDownloadFinished(String downloadId, String filePath, DownloadActionFlag downloadActionFlag) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            this.taskInfo.downloadFilePath = filePath;
            this.taskInfo.progress = 100;
            if (this.taskInfo.status != 8 && !this.adModel.downloadFinishReported) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // Persist the ad as downloaded so it can be shown later
                        HomeApkBannerDataManager manager = HomeApkBannerDataManager.getInstance();
                        AdTemplate adTemplate = ApkDownloadController.this.adModel;
                        synchronized (HomeApkBannerDataManager.class) {
                            ObjectOutputStream listStream = null;
                            ObjectOutputStream recordStream = null;
                            try {
                                InstalledApkRecord record = InstalledApkRecord.fromAdTemplate(adTemplate);
                                // A null record skips the saving step, but the reports and tips
                                // below still run.
                                if (record == null) {
                                    return;
                                }
                                // As on install, the record stays in memory even if the files that
                                // follow cannot be written.
                                manager.downloadedRecords.push(record);
                                listStream = new ObjectOutputStream(new FileOutputStream(manager.downloadedDataFile));
                                listStream.writeObject(manager.downloadedRecords);
                                File file = manager.getRecordFile(record, true);
                                recordStream = new ObjectOutputStream(new FileOutputStream(file));
                                recordStream.writeObject(adTemplate);
                            } catch (Exception e) {
                                KsLogger.i("HomeApkBannerDataManager", " addApkDownloadedData e" + e);
                            } finally {
                                try {
                                    if (listStream != null) {
                                        listStream.close();
                                    }
                                    if (recordStream != null) {
                                        recordStream.close();
                                    }
                                } catch (Exception e) {
                                    KsLogger.i("HomeApkBannerDataManager", " addApkDownloadedData close e" + e);
                                }
                            }
                        }
                    }
                });
                if (downloadActionFlag.canReport()) {
                    AdReportManager.reportDownloadFinished(this.adModel, this.extraParams);
                    downloadActionFlag.reported = true;
                }
                InstallTipsManager tipsManager = InstallTipsManager.getInstance();
                AdInfo adInfo = this.taskInfo;
                AdTemplate adTemplate = this.adModel;
                // The delay is in seconds. Tips are scheduled only when it is positive and the
                // ad's style is not 0.
                int installTipsTime = AdConfigCenter.AdConfigKeys.installTipsTime.getValue().intValue();
                KsLogger.i("InstallTipsManager", "onDownloadFinished installTipsTime: " + installTipsTime);
                if (installTipsTime > 0 && adInfo != null && adTemplate != null && adTemplate.adScene.getAdStyle() != 0) {
                    String adId = String.valueOf(adInfo.adBaseInfo.id);
                    int showCount = 0;
                    // An ad with no entry counts as shown 0 times, so its first tips task is
                    // scheduled as long as maxShowCount is positive.
                    if (tipsManager.showCountMap.containsKey(adId)) {
                        showCount = tipsManager.showCountMap.get(adId)
                                .intValue();
                        tipsManager.showCountMap.put(adId, showCount);
                    }
                    if (showCount < InstallTipsManager.maxShowCount) {
                        ThreadUtils.schedule(new InstallTipsTask(tipsManager, adInfo, adTemplate), installTipsTime, TimeUnit.SECONDS);
                    }
                }
                // Set synchronously, before the background save has finished.
                this.adModel.downloadFinishReported = true;
            }
            // Set after the guard above, so the guard saw the status from before this event.
            this.taskInfo.status = 8;
            notifyListeners();
            // A cleanup is submitted only when the cache directory exists and no earlier cleanup
            // future is still running, so this path never queues overlapping cleanups.
            CacheCleanupScheduler scheduler = CacheCleanupScheduler.getInstance();
            if (scheduler.cacheDir != null && scheduler.cacheDir.exists()
                    && (scheduler.future == null || scheduler.future.isDone())) {
                scheduler.future = scheduler.executor.submit(scheduler.cleanupTask);
            }
        }
    }

    @Override
    public final String getPackageName() {
        return this.taskInfo.adBaseInfo.appPackageName;
    }

    /**
     * The listener is synced and notified right away on the calling thread. When the caller is off
     * the main thread, that first callback can arrive before the posted insertion has happened.
     */
    public final void addListener(final KsAppDownloadListener ksAppDownloadListener) {
        if (ksAppDownloadListener != null) {
            boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
            if (onMainThread) {
                if (!this.listeners.contains(ksAppDownloadListener)) {
                    this.listeners.add(0, ksAppDownloadListener);
                }
            } else {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!ApkDownloadController.this.listeners.contains(ksAppDownloadListener)) {
                            ApkDownloadController.this.listeners.add(0, ksAppDownloadListener);
                        }
                    }
                });
            }
            refreshDownloadState();
            notifyListener(ksAppDownloadListener);
        }
    }

    /**
     * Only reports the event; the status and listeners are left untouched.
     */
    @Override
    public final void onInstallPending(String downloadId) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            AdReportManager.reportInstallPending(this.adModel);
        }
    }

    /**
     * The report is skipped when the status is already 4, so a repeated resume event is reported
     * once. Listeners of the AppDownloadListener type get onPaused for this status.
     */
    @Override
    public final void onDownloadResumed(String downloadId, DownloadActionFlag downloadActionFlag) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            if (this.taskInfo.status != 4 && downloadActionFlag.canReport()) {
                AdReportManager.reportDownloadResumed(this.adModel, this.extraParams);
                downloadActionFlag.reported = true;
            }
            this.taskInfo.status = 4;
            notifyListeners();
        }
    }

    /**
     * Has no downloadId check. Status 10 produces no listener callback, and a click does nothing
     * until another event or refreshDownloadState changes the status.
     */
    @Override
    public final void onDownloadReset() {
        this.taskInfo.status = 10;
        notifyListeners();
    }

    /**
     * Mirrors addListener: the removal is immediate on the main thread and posted otherwise, so an
     * event already queued may still reach the listener.
     */
    public final void removeListener(final KsAppDownloadListener ksAppDownloadListener) {
        if (ksAppDownloadListener != null) {
            boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
            if (onMainThread) {
                this.listeners.remove(ksAppDownloadListener);
            } else {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ApkDownloadController.this.listeners.remove(ksAppDownloadListener);
                    }
                });
            }
        }
    }

    /**
     * Status 2 is sent to listeners as onProgressUpdate with the last progress value, not as a
     * paused callback.
     */
    @Override
    public final void onDownloadPaused(String downloadId, DownloadActionFlag downloadActionFlag) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            if (this.taskInfo.status != 2 && downloadActionFlag.canReport()) {
                AdReportManager.reportDownloadPaused(this.adModel, this.extraParams);
                downloadActionFlag.reported = true;
            }
            this.taskInfo.status = 2;
            notifyListeners();
        }
    }

    /**
     * Does nothing without a context or package name. Otherwise it removes the ad from the
     * installed records in the background, reports the open and launches the app. The report is
     * sent whatever the launch returns.
     */
    public final void openApp() {
        final String packageName = this.taskInfo.adBaseInfo.appPackageName;
        Context context = KsAdSDKImpl.get()
                .getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            KsLogger.w("ApkDownloadHelper", "openApp fail appContext:" + context + "--appPkgName:" + packageName);
            return;
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public final void run() {
                // Drop the ad from the persisted list of installed apks
                HomeApkBannerDataManager manager = HomeApkBannerDataManager.getInstance();
                AdTemplate adTemplate = ApkDownloadController.this.adModel;
                synchronized (HomeApkBannerDataManager.class) {
                    InstalledApkRecord record = InstalledApkRecord.fromAdTemplate(adTemplate);
                    // Returning here only ends the background task; the report and the launch have
                    // already been scheduled to run.
                    if (record == null) {
                        return;
                    }
                    boolean removed = false;
                    Iterator<InstalledApkRecord> iterator = manager.installedRecords.iterator();
                    while (iterator.hasNext()) {
                        InstalledApkRecord existing = iterator.next();
                        if (TextUtils.equals(record.id, existing.id)) {
                            iterator.remove();
                            removed = true;
                        }
                    }
                    if (removed) {
                        ObjectOutputStream stream = null;
                        try {
                            stream = new ObjectOutputStream(new FileOutputStream(manager.installedDataFile));
                            stream.writeObject(manager.installedRecords);
                        } catch (Exception e) {
                            KsLogger.i("HomeApkBannerDataManager", " removeInstalledData e" + e);
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                    KsLogger.i("HomeApkBannerDataManager", " removeInstalledData close e" + e);
                                }
                            }
                        }
                    }
                }
            }
        });
        AdReportManager.reportAppOpened(this.adModel);
        PackageUtils.launchApp(context, packageName);
    }

    /**
     * Works like addListener without registering: it syncs the status with the device and sends
     * this one listener a callback on the calling thread.
     */
    public final void refreshListener(KsAppDownloadListener ksAppDownloadListener) {
        if (ksAppDownloadListener != null) {
            refreshDownloadState();
            notifyListener(ksAppDownloadListener);
        }
    }

    /**
     * Repeated waiting events are reported once; status 5 produces no listener callback.
     */
    @Override
    public final void onDownloadWaiting(String downloadId, DownloadActionFlag downloadActionFlag) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            if (this.taskInfo.status != 5 && downloadActionFlag.canReport()) {
                AdReportManager.reportDownloadWaiting(this.adModel, this.extraParams);
                downloadActionFlag.reported = true;
            }
            this.taskInfo.status = 5;
            notifyListeners();
        }
    }

    /**
     * Needs a downloaded file path, which is set by onDownloadFinished or refreshDownloadState.
     * Without one, or without a context, it logs and returns without reporting.
     */
    public final void installApk() {
        final String filePath = this.taskInfo.downloadFilePath;
        Context context = KsAdSDKImpl.get()
                .getContext();
        if (context == null || TextUtils.isEmpty(filePath)) {
            KsLogger.w("ApkDownloadHelper", "openApp fail appContext:" + context + "--filePath:" + filePath);
            return;
        }

        AdReportManager.reportInstallStarted(this.adModel);
        KsAdSDKImpl.get()
                .getProxyForAdInstall()
                .installApp(context, filePath);
    }

    /**
     * Status 9 reaches listeners as onDownloadFinished, and a later click installs again. The
     * report is sent at most once per flag.
     */
    @Override
    public final void onInstallFinished(String downloadId, DownloadActionFlag downloadActionFlag) {
        if (this.taskInfo.downloadId.equals(downloadId)) {
            if (downloadActionFlag.canReport()) {
                AdReportManager.reportInstallStarted(this.adModel);
                downloadActionFlag.reported = true;
            }
            this.taskInfo.status = 9;
            notifyListeners();
        }
    }

    /**
     * Without a network connection it only logs. The status is unchanged and listeners get no
     * callback, so the caller sees no sign that the click failed.
     */
    final void downloadApk() {
        Context context = KsAdSDKImpl.get()
                .getContext();
        if (context != null) {
            if (!NetworkUtil.isNetworkConnected(context)) {
                KsLogger.w("ApkDownloadHelper", "no network while download app");
            } else {
                ApkInstallHelper.startDownload(context, this.taskInfo);
            }
        }
    }

    /**
     * Clears the listeners and removes the registry entry added by the constructor. The
     * registerAdTemplate call made there is not undone here.
     */
    public final void release() {
        clearListeners();
        DownloadListenerRegistry.getInstance()
                .helperMap.remove(this);
    }

    /**
     * Unlike add and remove, this clears the list directly on the calling thread without posting
     * to the main looper.
     */
    public final void clearListeners() {
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }
}
