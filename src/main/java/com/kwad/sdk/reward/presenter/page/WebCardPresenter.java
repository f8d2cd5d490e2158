/*
 * Binds the context's play-end web card into a container and starts loading it on bind, then
 * releases the card on unbind. Card clicks are forwarded straight to the ad interaction listener.
 */
package com.kwad.sdk.reward.presenter.page;

import android.widget.FrameLayout;

import com.kwad.sdk.R;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.webview.bridge.click.ClickEvent;
import com.kwad.sdk.core.webview.bridge.click.ClickListener;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.webcard.PlayEndWebCard;

public final class WebCardPresenter extends RewardPresenter {
    private FrameLayout container;
    private PlayEndWebCard webCardController;
    private ClickListener dispatchListener = new ClickListener() {
        @Override
        public final void onAdClicked(ClickEvent touchEvent) {
            rewardContext.adInteractionListener.onAdClicked();
        }
    };

    @Override
    protected final void onCreate() {
        super.onCreate();
        this.container = (FrameLayout) findViewById(R.id.ksad_web_card_container);
    }

    @Override
    protected final void onUnbind() {
        super.onUnbind();
        // The controller is null when the context held none at bind time, and then there is
        // nothing to release.
        if (this.webCardController != null) {
            this.webCardController.release();
        }
    }

    @Override
    protected final void onBind() {
        super.onBind();
        AdTemplate adTemplate = rewardContext.adTemplate;
        this.webCardController = rewardContext.webCardController;

        if (this.webCardController != null) {
            // The click listener is set before bind and load, so clicks from the loaded card are
            // forwarded.
            this.webCardController.clickListener = this.dispatchListener;
            // The download helper and screen orientation are passed along with both views and the
            // template.
            this.webCardController.bind(this.container, rewardContext.rootContainer, adTemplate, rewardContext.downloadHelper, rewardContext.screenOrientation);
            this.webCardController.load();
        }
    }
}
