/*
 * Shared state handed to the dialog's presenters: root view, template, orientation, close listener
 * and an optional download controller that release() frees.
 */
package com.kwad.sdk.core.g.dialog;

import com.kwad.sdk.core.download.apk.ApkDownloadController;
import com.kwad.sdk.core.mvp.BaseCallerContext;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.view.AdBaseFrameLayout;

public final class DownloadDialogConfig extends BaseCallerContext {
    public AdBaseFrameLayout rootContainer;
    public AdTemplate adTemplate;
    public int orientation;
    protected CloseListener closeListener;
    public ApkDownloadController downloadHandler;

    @Override
    public final void release() {
        if (this.downloadHandler != null) {
            this.downloadHandler.release();
        }

    }
}
