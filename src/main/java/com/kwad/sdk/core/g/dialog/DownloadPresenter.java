/*
 * Base presenter that, once bound, exposes the caller context as a DownloadDialogConfig; binding
 * any other context type throws ClassCastException.
 */
package com.kwad.sdk.core.g.dialog;

import com.kwad.sdk.mvp.BasePresenter;

public class DownloadPresenter extends BasePresenter {
    protected DownloadDialogConfig dialogConfig;

    @Override
    protected void onBind() {
        super.onBind();
        this.dialogConfig = (DownloadDialogConfig) this.callerContext;
    }
}
