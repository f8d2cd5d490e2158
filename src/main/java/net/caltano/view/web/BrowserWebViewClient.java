package net.caltano.view.web;

import android.content.Context;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.caltano.conf.link.DeepLinkRouter;

/**
 * Keeps http(s) pages in the web view and opens every other link (the app's own, other apps')
 * through the app's router.
 */
public final class BrowserWebViewClient extends WebViewClient {

    private static final String SCRIPT = "(function(){var a=document.querySelectorAll('a[target=_blank]');"
            + "for(var i=0;i<a.length;i++){a[i].removeAttribute('target');}})()";

    private final Context context;
    /**
     * Set when a new page replaces the history: cleared once that page has loaded.
     */
    public boolean clearHistoryPending;
    private String injectedUrl;

    public BrowserWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        DeepLinkRouter.handleDeepLink(context, url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (clearHistoryPending) {
            clearHistoryPending = false;
            view.clearHistory();
        }
    }

    /**
     * Once per page: links that would open a new window open in this one.
     */
    public void injectScript(WebView view) {
        String url = view.getUrl();
        if (url != null && !url.equals(injectedUrl)) {
            injectedUrl = url;
            view.evaluateJavascript(SCRIPT, null);
        }
    }

    /**
     * Goes back to the last page with another address, skipping the redirects to this one.
     */
    public void goBackSteps(WebView view) {
        WebBackForwardList history = view.copyBackForwardList();
        int current = history.getCurrentIndex();
        String url = view.getUrl();
        int steps = 1;
        while (current - steps > 0 && history.getItemAtIndex(current - steps).getUrl().equals(url)) {
            steps++;
        }
        view.goBackOrForward(-steps);
    }
}
