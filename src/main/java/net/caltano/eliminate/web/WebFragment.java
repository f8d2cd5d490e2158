/*
 * Shows a web page in a WebView with JavaScript enabled. It wires up a view client, a chrome
 * client that reports load progress back here, and a download handler. The page loads in
 * onViewCreated from the URL that newInstance stored. Progress above 30 injects the client's
 * script and above 90 copies the page title. Back presses walk the web history before closing the
 * screen. onDestroy detaches and destroys the WebView.
 */
package net.caltano.eliminate.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import net.caltano.hlzzx.R;
import net.caltano.stats.Logger;
import net.caltano.ui.BaseFragment;
import net.caltano.ui.BaseActivity;
import net.caltano.view.web.BrowserWebViewClient;
import net.caltano.view.web.DownloadHandler;
import net.caltano.view.web.FullscreenChromeClient;
import net.caltano.view.web.WebSettingsHelper;

public final class WebFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, FullscreenChromeClient.ProgressListener {
    protected BrowserWebViewClient webClient;
    protected WebView webView;
    protected boolean userTouched = false;
    private TextView titleView;
    private String url;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        // Kept in a field and loaded by onViewCreated.
        fragment.url = url;
        if (fragment.webView != null && url != null) {
            try {
                fragment.webView.loadUrl(url);
                fragment.webClient.clearHistoryPending = true;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return fragment;
    }

    @Override
    public void onPageProgress(int progress) {
        // Runs on every progress callback past the threshold, so the script can be injected
        // several times per page.
        if (progress > 30) {
            webClient.injectScript(webView);
        }
        if (progress > 90) {
            // Needs titleView, so onViewCreated must already have run.
            setTitle(webView.getTitle());
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.b2;
    }

    @Override
    public final boolean onBackPressed() {
        // Returns true while the WebView has history. Otherwise a BaseActivity host gets close()
        // and any other host falls back to super's result.
        boolean result = webView.canGoBack();
        if (result) {
            webClient.goBackSteps(webView);
        } else {
            result = getActivity() instanceof BaseActivity ? close() : super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gv
                || v.getId() == R.id.ag
                || v.getId() == R.id.title) {
            // Inside a BaseActivity the fragment closes itself; any other host activity is
            // finished.
            if (getActivity() instanceof BaseActivity) {
                close();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is stopped and taken out of its parent before destroy, because WebView
            // should be detached before it is destroyed. Exceptions during teardown are swallowed.
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();

            webView.destroy();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!userTouched) {
            userTouched = true;
        }

        // Also forwards the event to the activity. Returning false lets the WebView handle the
        // touch as usual.
        getActivity().onTouchEvent(event);
        return false;
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        titleView = (TextView) rootView.findViewById(R.id.title);
        WebView webView = (WebView) rootView.findViewById(R.id.f9);
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webClient = new BrowserWebViewClient(getContext());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new FullscreenChromeClient(getActivity(), (ViewGroup) rootView, this));
        webView.setDownloadListener(new DownloadHandler(getActivity()));
        WebSettingsHelper.configure(webView);

        webView.setOnTouchListener(this);
        rootView.findViewById(R.id.title).setOnClickListener(this);

        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }
}
