/*
 * Top bar overlay that loads the top-bar script into the ksad_js_top container. On page ready it
 * hides both native top toolbars, tries the card, then registers a state listener that hides the
 * card container when the ad calls for it. On fallback it shows only the detail toolbar and binds
 * the bar helper and linker. topBarShown gates pause and resume forwarding, and the listener is
 * removed on every pause.
 */
package com.kwad.sdk.reward.overlay;

import com.kwad.sdk.R;
import com.kwad.sdk.common.ScreenUtils;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.webview.handler.CardSizer;
import com.kwad.sdk.fullscreen.presenter.toolbar.TopBarLinker;
import com.kwad.sdk.fullscreen.presenter.topbar.TopBarHelper;
import com.kwad.sdk.reward.listener.RewardStateListener;

public final class TopBarPresenter extends BaseWebCardPresenter {
    private boolean topBarShown;
    private TopBarHelper topBarHelper;
    private TopBarLinker topBarLinker;
    /**
     * Only hides the container, never shows it again, so once hidden it stays hidden for later
     * state changes.
     */
    private RewardStateListener toolbarListener = new RewardStateListener() {
        @Override
        public final void onRewardStateChanged() {
            if (AdInfoHelper.shouldHideTopBar(TopBarPresenter.this.context.adInfo)) {
                TopBarPresenter.this.rootView.findViewById(R.id.ksad_js_top).setVisibility(8);
            }
        }
    };

    @Override
    protected final String getJsFileName() {
        return "ksad-video-top-bar.js";
    }

    @Override
    protected final int getJsViewId() {
        return R.id.ksad_js_top;
    }

    @Override
    protected final void onCreate() {
        super.onCreate();
        this.topBarHelper = new TopBarHelper();
        this.topBarLinker = new TopBarLinker();
        this.topBarHelper.bindView(this.rootView);
        this.topBarLinker.bindView(this.rootView);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Helpers are paused only after the fallback has bound them.
        if (this.topBarShown) {
            this.topBarLinker.onPause();
            this.topBarHelper.onPause();
        }
        // Removed on every pause regardless of topBarShown; only onPageReady adds it, so onResume
        // does not register it again.
        this.context.removeStateListener(this.toolbarListener);
    }

    @Override
    protected final void onPageReady() {
        // Both native toolbars are hidden, but the fallback shows only the detail one again.
        this.rootView.findViewById(R.id.ksad_play_detail_top_toolbar).setVisibility(8);
        this.rootView.findViewById(R.id.ksad_play_end_top_toolbar).setVisibility(8);
        super.onPageReady();
        // Registered after super, so it is active whether the card or the fallback was shown.
        this.context.addStateListener(this.toolbarListener);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (this.topBarShown) {
            this.topBarLinker.onResume();
            this.topBarHelper.onResume();
        }
    }

    @Override
    protected final void applySize(CardSizer.Size size) {
        float cardWidth;
        float density = this.context.activity.getResources().getDisplayMetrics().density;
        float width = this.context.activity.getResources().getDisplayMetrics().widthPixels;
        // As in the bottom card, portrait takes the width from heightPixels and landscape from
        // widthPixels.
        if (!ScreenUtils.isLandscape(this.context.activity)) {
            cardWidth = this.context.activity.getResources().getDisplayMetrics().heightPixels;
        } else {
            cardWidth = width;
        }
        // Pixels to dp, rounded to nearest: 1920 px at density 2.0 gives 960.
        size.width = (int) ((cardWidth / density) + 0.5f);
        // The top bar has a fixed height of 44 dp.
        size.height = 44;
    }

    @Override
    protected final void showFallback() {
        // Set before binding so later pause and resume calls reach both helpers.
        this.topBarShown = true;
        // 0 is View.VISIBLE; the end toolbar hidden in onPageReady stays hidden.
        this.rootView.findViewById(R.id.ksad_play_detail_top_toolbar).setVisibility(0);
        this.topBarLinker.bindContext(this.context);
        this.topBarHelper.bindContext(this.context);
    }
}
