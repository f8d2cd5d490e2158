/*
 * Attaches the reward context's landing-page web card to a container, loads its landing URL while
 * the card is hidden, and reveals it when playback ends. onCreate finds the container. onBind
 * wires click, visibility and close callbacks into the card, loads the page and registers a
 * play-end listener, which onUnbind removes. At play end the card is made visible only if its page
 * has loaded. Only then are deep links and in-page downloads turned on, the activity made full
 * screen and the close button shown, either at once or after a configured delay.
 */
package com.kwad.sdk.reward.presenter.page;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.kwad.sdk.R;
import com.kwad.sdk.common.ScreenUtils;
import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.webview.bridge.click.ClickEvent;
import com.kwad.sdk.core.webview.bridge.click.ClickListener;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.listener.RewardStateListener;
import com.kwad.sdk.webcard.LandingPageWebCard;
import com.kwad.sdk.webcard.LandingPageWebCard$5;
import com.kwad.sdk.webcard.LandingPageWebCard$6;

public final class LandingPageContainerPresenter extends RewardPresenter {
    private FrameLayout container;
    /**
     * Registered in onBind after the card is fully wired, so it only ever sees a prepared card.
     */
    private RewardStateListener landingListener = new RewardStateListener() {
        @Override
        public final void onPlayEnd() {
            // Nothing happens when the context asks to skip play-end handling or holds no card.
            if (!rewardContext.skipPlayEnd && rewardContext.landingPageController != null) {
                LandingPageWebCard landController = rewardContext.landingPageController;
                // A loaded page makes the container VISIBLE (0); otherwise it becomes GONE (8), so
                // a half-loaded page is never revealed.
                boolean show = landController.isPageLoaded();
                if (show) {
                    if (landController.containerView != null) {
                        landController.containerView.setVisibility(0);
                    }
                } else if (landController.containerView != null) {
                    landController.containerView.setVisibility(8);
                }

                // shown is set whether or not the page loaded.
                landController.shown = true;
                if (show && landController.activity != null) {
                    landController.webView.setDeepLinkEnabled(true);
                    landController.webView.setInsideDownloadEnable(true);

                    ScreenUtils.setFullScreen(landController.activity);

                    landController.rootLayout.setDispatchTouchListener(new LandingPageWebCard$5(landController));
                    // The configured delay is in seconds, so 3 becomes 3000 ms; a zero delay or a
                    // disabled close delay shows the close button immediately.
                    long delay = AdConfigCenter.getCloseDelaySeconds() * 1000L;
                    if (delay != 0L && landController.closeDelayEnabled) {
                        landController.handler.postDelayed(new LandingPageWebCard$6(landController), delay);
                    } else {
                        landController.closeButton.setVisibility(0);
                    }
                    if (landController.webView != null) {
                        landController.webView.onShow();
                    }
                }
            }
        }
    };
    /**
     * Card clicks are forwarded to the ad interaction listener only when one is set.
     */
    private ClickListener dispatchListener = new ClickListener() {
        @Override
        public final void onAdClicked(ClickEvent touchEvent) {
            if (rewardContext.adInteractionListener != null) {
                rewardContext.adInteractionListener.onAdClicked();
            }
        }
    };

    @Override
    protected final void onCreate() {
        super.onCreate();
        this.container = (FrameLayout) findViewById(R.id.ksad_landing_page_container);
    }

    @Override
    protected final void onUnbind() {
        super.onUnbind();
        // Removing the listener keeps a later play end from reaching a card this binding no longer
        // owns.
        rewardContext.removePlayEndListener(this.landingListener);
    }

    @Override
    protected final void onBind() {
        super.onBind();
        AdTemplate adTemplate = rewardContext.adTemplate;
        LandingPageWebCard landController = rewardContext.landingPageController;
        if (landController != null) {
            // Set as soon as a card exists; the visibility callback below keeps it in step with
            // the card afterwards.
            rewardContext.landingPageShowing = true;
            landController.clickListener = this.dispatchListener;
            // attach runs before containerView and webView are used further down.
            landController.attach(this.container, rewardContext.rootContainer, adTemplate);
            landController.visibilityListener = new LandingPageWebCard.OnVisibilityListener() {
                @Override
                public final void onVisibilityChanged(boolean open) {
                    rewardContext.landingPageShowing = open;
                }
            };

            landController.activity = rewardContext.activity;
            // INVISIBLE (4) hides the card during loading, so the page can finish loading before
            // play end reveals it.
            landController.containerView.setVisibility(4);
            // The URL comes from the template stored on the card, not from the local adTemplate.
            String landingUrl = AdInfoHelper.getAdInfo(landController.adTemplate).landingInfo.url;
            // A null or empty URL starts no load.
            if (!TextUtils.isEmpty(landingUrl)) {
                landController.webView.loadUrl(landingUrl);
            }
            // Closing the landing card is reported to the app as a skipped video.
            landController.closeListener = new LandingPageWebCard.OnCloseListener() {
                @Override
                public final void onClose() {
                    if (rewardContext.adInteractionListener != null) {
                        rewardContext.adInteractionListener.onSkippedVideo();
                    }
                }
            };

            rewardContext.addPlayEndListener(this.landingListener);
        }
    }
}
