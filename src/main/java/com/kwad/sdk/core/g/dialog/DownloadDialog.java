/*
 * Shows a full-screen download dialog for an ad over an Activity and keeps at most one instance in
 * a static field. showDialogWithUrl builds the dialog on first use, shows it if it is not already
 * showing and reports event 86. shouldShowDialog tells callers whether an ad's download settings
 * call for the dialog. On create the dialog fills its window with a DownloadDialogView, and
 * tapping that view reports a close and dismisses.
 */
package com.kwad.sdk.core.g.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.download.task.util.NetworkUtil;
import com.kwad.sdk.api.core.ResContext;
import com.kwad.sdk.api.loader.Wrapper;
import com.kwad.sdk.common.ScreenUtils;
import com.kwad.sdk.core.log.KsLogger;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

/**
 * Only one dialog is kept, in sInstance. It is cleared on dismiss, on detach and when showing
 * throws, so the next show builds a fresh dialog.
 */
public final class DownloadDialog extends AlertDialog {
    private static DownloadDialog sInstance;
    private DownloadDialogView contentView;
    private AdTemplate adTemplate;
    private String url;

    private DownloadDialog(Activity activity, AdTemplate adTemplate, String url) {
        super(Wrapper.wrapContextIfNeed(activity));
        setOwnerActivity(activity);
        this.adTemplate = adTemplate;
        this.url = url;
    }

    public static boolean isDialogShowing() {
        return sInstance != null ? sInstance.isShowing() : false;
    }

    public static boolean showDialog(Context context, AdTemplate adTemplate) {
        return showDialogWithUrl(context, adTemplate, null);
    }

    public static boolean showDialogWithUrl(Context context, AdTemplate adTemplate, String url) {
        // A ResContext is unwrapped to its delegate; only an Activity can own the dialog, so any
        // other context returns false.
        Context realContext = context instanceof ResContext ? ((ResContext) context).getDelegatedContext() : context;
        if (!(realContext instanceof Activity)) {
            return false;
        } else {
            try {
                // An existing instance is reused as is, keeping the template and URL it was built
                // with, while the event below is reported for the template passed now.
                if (sInstance == null) {
                    DownloadDialog newDialog = new DownloadDialog((Activity) realContext, adTemplate, url);
                    newDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    sInstance = newDialog;
                }
                // Returns true also when the dialog was already showing, and in that case nothing
                // is reported.
                if (!sInstance.isShowing()) {
                    sInstance.show();
                    AdReportManager.reportEvent(adTemplate, 86, null);
                }
                return true;
            } catch (Throwable throwable) {
                KsLogger.printStackTrace(throwable);
                sInstance = null;
                return false;
            }

        }
    }

    public static boolean shouldShowDialog(Context context, AdTemplate adTemplate) {

        if (AdInfoHelper.hasAdInfo(adTemplate)) {
            AdInfo.DownloadInfo downloadInfo = AdInfoHelper.getAdInfo(adTemplate).downloadInfo;
            if (downloadInfo != null) {
                if (URLUtil.isNetworkUrl(downloadInfo.downloadUrl)) {
                    int downloadType = downloadInfo.downloadType;
                    // True only for downloadType 1, or for 2 while not on Wi-Fi; type 2 on Wi-Fi,
                    // or type 3, gives false.
                    if (downloadType != 1 && (downloadType != 2 || NetworkUtil.isWifiConnected(context))) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        sInstance = null;
    }

    @Override
    public final boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public final void onBackPressed() {
        // Back press and a tap on the content view report a dialog close here; a tap outside
        // cancels through dismiss, which sends no report.
        super.onBackPressed();
        AdReportManager.reportDialogClose(this.adTemplate);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The content view is built once per dialog, and a new dialog gets a new view. Orientation
        // is 0 for portrait and 1 otherwise.
        if (this.contentView == null) {
            boolean portrait = ScreenUtils.isPortrait(this.getOwnerActivity());
            int orientation = portrait ? 0 : 1;
            this.contentView = new DownloadDialogView(Wrapper.wrapContextIfNeed(this.getOwnerActivity()), this, this.adTemplate, orientation, this.url);
            this.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AdReportManager.reportDialogClose(DownloadDialog.this.adTemplate);
                    DownloadDialog.this.dismiss();
                }
            });
        }

        this.setContentView(this.contentView);
        this.setCanceledOnTouchOutside(true);
        // Zero decor padding, a transparent background and a -1 by -1 (match parent) layout make
        // the content fill the whole window.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setLayout(-1, -1);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sInstance = null;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (sInstance != null) {
            sInstance.setTitle(null);
        }
    }

    @Override
    public final void show() {
        super.show();
    }
}
