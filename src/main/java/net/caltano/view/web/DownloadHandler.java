package net.caltano.view.web;

import android.content.Context;
import android.webkit.DownloadListener;

import net.caltano.util.IntentUtil;

/**
 * Hands a page's downloads to the apps that can open them.
 */
public final class DownloadHandler implements DownloadListener {

    private final Context context;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        IntentUtil.openUriForPackage(context, url, null);
    }
}
