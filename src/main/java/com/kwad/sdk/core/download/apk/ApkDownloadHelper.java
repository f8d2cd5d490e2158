/*
 * Decides what a tap on an ad does: follow its deep link, open a landing page, open an app market,
 * install or open the app, or start a download. Both entry points first try the ad's intent URL
 * through IntentLauncher and stop there when it returns 1. handleAdClick then opens the web
 * landing page for non-download ads or starts the controller's download. handleAdDownloadClick
 * adds a 500 ms repeat-tap guard kept in the shared ClickGuard.lastClickTime and an optional
 * forced landing page, and for video landing page ads it chooses an action by the controller's
 * interaction type.
 */
package com.kwad.sdk.core.download.apk;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwad.sdk.KsAdSDKImpl;
import com.kwad.sdk.common.ClickGuard;
import com.kwad.sdk.common.MarketUtils;
import com.kwad.sdk.core.log.KsLogger;
import com.kwad.sdk.core.page.AdWebViewActivityProxy;
import com.kwad.sdk.core.page.AdWebViewVideoActivityProxy;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.home.banner.HomeApkBannerDataManager;

public final class ApkDownloadHelper {
    public static int handleAdClick(Context context, AdTemplate adModel,
                                    ApkDownloadCallback listener, ApkDownloadController apkDownloadTaskWrapper, boolean directDownload) {
        return handleAdClick(context, adModel, listener, apkDownloadTaskWrapper, directDownload, false);
    }

    /**
     * Returns what startDownload returns, or 0 when the intent launched, the ad is not a download
     * ad, or no controller is given; in that last case nothing happens and onHandled is not
     * called.
     */
    public static int handleAdClick(Context context, AdTemplate adModel,
                                    ApkDownloadCallback listener, ApkDownloadController apkDownloadTaskWrapper, boolean directDownload, boolean forceLandingPage) {
        int result = 0;
        AdInfo mAdInfo = AdInfoHelper.getAdInfo(adModel);
        // The flag is set before any branch, so it is true even when nothing ends up launched.
        HomeApkBannerDataManager.getInstance().adClicked = true;
        // Results 0 (nothing launched) and -1 (launch threw) both fall through to the checks
        // below.
        int intentRes = IntentLauncher.launchDownloadIntent(context, adModel);
        if (intentRes == 1) {
            listener.onHandled();
        } else if (!AdInfoChecker.isDownloadAd(mAdInfo)) {
            listener.onHandled();
            AdWebViewActivityProxy.launch(context, adModel);
        } else if (apkDownloadTaskWrapper != null) {
            result = apkDownloadTaskWrapper.startDownload(context, directDownload, forceLandingPage);
            // This reads the ad info's interaction type, not the controller's taskInfo; for 2 or 3
            // the callback is not called.
            if (mAdInfo.interactionType != 2 && mAdInfo.interactionType != 3) {
                listener.onHandled();
            }
        }
        return result;
    }

    public static void handleAdDownloadClick(Context context, AdTemplate adModel,
                                             ApkDownloadCallback listener, ApkDownloadController apkDownloadTaskWrapper, boolean directDownload) {
        AdInfo mAdInfo = AdInfoHelper.getAdInfo(adModel);
        // ignore a second click within 500 ms of the previous one
        long uptimeMillis = SystemClock.uptimeMillis();
        // Math.abs lets a timestamp on either side of the last one count; a gap of exactly 500 ms
        // is not a fast click.
        boolean isFastClick = Math.abs(uptimeMillis - ClickGuard.lastClickTime) < 500L;
        // The time is stored for ignored taps too, so of taps at 0, 400 and 800 ms only the first
        // is handled, since each later one is within 500 ms of the one before.
        ClickGuard.lastClickTime = uptimeMillis;
        if (!isFastClick) {
            int nIntentResult = IntentLauncher.launchDownloadIntent(context, adModel);
            if (nIntentResult == 1) {
                listener.onHandled();
            } else {
                // A landing page is forced only when the checker asks for it and the template has
                // not disabled inner pages; it then wins over the download branch.
                boolean forceLandingPage = AdInfoChecker.shouldOpenLandingPage(adModel, mAdInfo) && !adModel.innerPageDisabled;
                if (AdInfoChecker.isDownloadAd(mAdInfo) && !forceLandingPage) {
                    if (apkDownloadTaskWrapper != null) {
                        boolean isAction = true;
                        // The interaction-type switch runs only for ads with a video landing page
                        // and a non-empty URL; other download ads go straight to startDownload.
                        if (AdInfoChecker.hasVideoLandingPage(mAdInfo) && !TextUtils.isEmpty(mAdInfo.urlInfo.url)) {
                            int interactionType = apkDownloadTaskWrapper.taskInfo.interactionType;

                            switch (interactionType) {
                                case 0:
                                case 1:
                                case 4:
                                case 5:
                                case 6:
                                case 7: {
                                    String schema = apkDownloadTaskWrapper.taskInfo.urlInfo.marketUrl;
                                    KsLogger.info("ApkDownloadHelper", "isMarKet URL Schema=" + schema);
                                    // An empty market URL counts as failure without trying;
                                    // otherwise the market is opened through the SDK's own
                                    // context, not the passed one.
                                    boolean openMarketResult = TextUtils.isEmpty(schema) ? false : MarketUtils.openMarket(KsAdSDKImpl.get().getContext(), schema, apkDownloadTaskWrapper.taskInfo.adBaseInfo.packageName);
                                    if (openMarketResult) {
                                        AdReportManager.reportMarketOpened(apkDownloadTaskWrapper.adModel);
                                    }
                                    // A market that could not be opened leaves isAction false,
                                    // which sends the user to the video landing page instead.
                                    isAction = openMarketResult;
                                    break;
                                }
                                case 8:
                                case 9:
                                case 11:
                                    apkDownloadTaskWrapper.installApk();
                                    break;
                                case 12:
                                    apkDownloadTaskWrapper.openApp();
                                    break;
                                // Every type not listed, such as 2, 3 or 10, also ends on the
                                // video landing page.
                                default:
                                    isAction = false;
                                    break;
                            }
                            if (!isAction) {
                                AdWebViewVideoActivityProxy.launch(context, adModel);
                            }

                        } else {
                            apkDownloadTaskWrapper.startDownload(context, directDownload, false);
                        }
                        if (mAdInfo.interactionType != 2 && mAdInfo.interactionType != 3) {
                            listener.onHandled();
                        }
                    }
                } else {
                    // Reached when the ad is not a download ad or a landing page is forced;
                    // onHandled follows whichever page opens.
                    if (forceLandingPage) {
                        AdWebViewActivityProxy.launch(context, adModel, 4);
                    } else {
                        if (AdInfoChecker.hasVideoLandingPage(mAdInfo)) {
                            AdWebViewVideoActivityProxy.launch(context, adModel);
                        } else {
                            AdWebViewActivityProxy.launch(context, adModel, 0);
                        }
                    }
                    listener.onHandled();
                }
            }
        }
    }

    public interface ApkDownloadCallback {
        void onHandled();
    }
}
