/*
 * Content view of the download dialog. The constructor inflates the layout and keeps the template.
 * onViewCreated builds a DownloadDialogConfig, adds an ApkDownloadController only for download
 * ads, and binds a presenter tree holding a DialogContentPresenter to that config. onViewDestroyed
 * releases the config and destroys the presenters.
 */
package com.kwad.sdk.core.g.dialog;

import android.app.Dialog;
import android.content.Context;

import com.kwad.sdk.R;
import com.kwad.sdk.core.download.apk.ApkDownloadController;
import com.kwad.sdk.core.log.KsLogger;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.view.AdBaseFrameLayout;
import com.kwad.sdk.core.view.BaseFrameView;
import com.kwad.sdk.mvp.BasePresenter;

public final class DownloadDialogView extends BaseFrameView {
    private final int orientation;
    AdTemplate adTemplate;
    private AdInfo adInfo;
    private String url;
    final Dialog dialog;
    private AdBaseFrameLayout rootContainer;
    private BasePresenter presenter;
    private DownloadDialogConfig config;

    public DownloadDialogView(Context context, DownloadDialog dialog, AdTemplate adTemplate, int orientation, String url) {
        super(context);
        this.url = url;
        this.orientation = orientation;
        this.dialog = dialog;
        inflate(context, R.layout.ksad_download_dialog_layout, this);
        this.rootContainer = (AdBaseFrameLayout) this.findViewById(R.id.ksad_root_container);
        this.adTemplate = adTemplate;
        // adInfo is resolved once here, and onViewCreated uses it to decide whether a download
        // handler is created.
        this.adInfo = AdInfoHelper.getAdInfo(adTemplate);
    }

    @Override
    protected final void onViewCreated() {
        final DownloadDialogConfig newConfig = new DownloadDialogConfig();
        newConfig.rootContainer = this.rootContainer;
        newConfig.adTemplate = this.adTemplate;
        newConfig.orientation = this.orientation;
        // For non-download ads downloadHandler stays null, so DownloadDialogConfig.release has
        // nothing to free.
        if (AdInfoChecker.isDownloadAd(this.adInfo)) {
            newConfig.downloadHandler = new ApkDownloadController(this.adTemplate);
        }

        // The close report is sent on every call, but dismiss runs only while the dialog is still
        // showing.
        newConfig.closeListener = new CloseListener() {
            @Override
            public final void onClose() {
                KsLogger.debug("DownloadDialogView", "onClose()");
                AdReportManager.reportDialogClose(DownloadDialogView.this.adTemplate);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        };
        this.config = newConfig;
        BasePresenter newPresenter = new BasePresenter();
        // The URL given to the dialog, which may be null, is passed on to DialogContentPresenter.
        newPresenter.addPresenter(new DialogContentPresenter(this.url));
        this.presenter = newPresenter;
        this.presenter.create(this.rootContainer);
        this.presenter.bind(this.config);
    }

    @Override
    protected final void onViewDestroyed() {
        // Both are null until onViewCreated has run, hence the checks; releasing the config also
        // releases its download controller.
        if (this.config != null) {
            this.config.release();
        }

        if (this.presenter != null) {
            this.presenter.destroy();
        }

    }
}
