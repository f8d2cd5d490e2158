/*
 * Builds an ad landing page view without a title bar inside a caller-supplied container as soon as
 * the presenter is constructed, and reveals it when playback ends if its load state equals 1. The
 * play-end listener is registered on bind and removed on unbind, and the page view is destroyed
 * with the presenter. As the page's title-bar listener, it does nothing for the close button; the
 * back button reports a skipped video and a page dismissal, then finishes the activity.
 */
package com.kwad.sdk.reward.presenter.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kwad.sdk.core.page.AdLandingPageView;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.listener.RewardStateListener;

public final class LandingPagePresenter extends RewardPresenter
        implements AdLandingPageView.TitleBarListener {
    AdLandingPageView pageView;
    FrameLayout container;
    private RewardStateListener showListener = new RewardStateListener() {
        @Override
        public final void onPlayEnd() {
            // Skipped when play-end handling is suppressed or either view is missing.
            if (!rewardContext.skipPlayEnd && container != null && pageView != null) {
                if (pageView.loadState == 1) {
                    container.setVisibility(0);
                    pageView.show();
                }
            }
        }
    };

    public LandingPagePresenter(Context context, AdTemplate adTemplate, FrameLayout container) {
        this.container = container;
        this.pageView = new AdLandingPageView(context, adTemplate);
        // Title-bar button callbacks from the page are routed to this presenter.
        this.pageView.titleBarListener = this;
        AdLandingPageView.ConfigBuilder titleBarConfig = new AdLandingPageView.ConfigBuilder();
        titleBarConfig.showTitleBar = false;
        AdLandingPageView.Config config = titleBarConfig.build();
        this.pageView.setConfig(config);
        // The page view joins the container at construction, before any bind; the container itself
        // is only made VISIBLE (0) at play end.
        container.addView(this.pageView.rootView);
    }

    @Override
    protected final void onUnbind() {
        super.onUnbind();
        rewardContext.removePlayEndListener(this.showListener);
    }

    @Override
    protected final void onBind() {
        super.onBind();
        rewardContext.addPlayEndListener(this.showListener);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (this.pageView != null) {
            this.pageView.destroy();
        }
    }

    @Override
    public final void onCloseBtnClicked(View view) {
    }

    @Override
    public final void onBackBtnClicked(View view) {
        rewardContext.adInteractionListener.onSkippedVideo();
        rewardContext.adInteractionListener.onPageDismiss();

        // With no activity in the context, the listener calls still run but nothing is finished.
        Activity activity = rewardContext.activity;
        if (activity != null) {
            activity.finish();
        }
    }
}
