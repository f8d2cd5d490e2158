package net.caltano.view.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Reports the page's load progress, and shows a page's full-screen view (a video) over the screen.
 */
public final class FullscreenChromeClient extends WebChromeClient {

    public interface ProgressListener {
        void onPageProgress(int progress);
    }

    private final Activity activity;
    private final ViewGroup root;
    private final ProgressListener listener;
    private View customView;
    private CustomViewCallback customViewCallback;

    public FullscreenChromeClient(Activity activity, ViewGroup root, ProgressListener listener) {
        this.activity = activity;
        this.root = root;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        listener.onPageProgress(progress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onHideCustomView() {
        if (customView != null) {
            root.removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
