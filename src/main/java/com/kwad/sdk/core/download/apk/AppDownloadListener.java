/*
 * Base download listener with an optional download URL and empty start and progress callbacks for
 * subclasses to override.
 */
package com.kwad.sdk.core.download.apk;

import com.kwad.sdk.api.KsAppDownloadListener;

public abstract class AppDownloadListener implements KsAppDownloadListener {
    public String downloadUrl;

    public AppDownloadListener() {
    }

    public AppDownloadListener(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onDownloadStarted() {
    }

    public void onProgress(int progress) {
    }
}
