package net.caltano.view.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebSettingsHelper {

    /**
     * The settings the app's pages need: scripts, storage, pages fitted to the screen.
     */
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
