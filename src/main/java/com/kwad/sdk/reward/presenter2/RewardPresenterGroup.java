/*
 * Chooses which end-of-playback presenters join the group, using the ad's data, the video shape
 * and remote config. A vertical video whose ad has a landing page gets at most the middle end card
 * presenter. Otherwise it gets the tail frame presenter plus an optional web card, landing page
 * container and landing page presenter. A horizontal video always gets the tail frame presenter
 * and the same optional presenters under simpler conditions, with no middle end card check.
 * Presenters are added in the order written.
 */
package com.kwad.sdk.reward.presenter2;

import android.content.Context;
import android.widget.FrameLayout;

import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdStyleHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.presenter.RewardMiddleEndCardPresenter;
import com.kwad.sdk.reward.presenter.page.LandingPageContainerPresenter;
import com.kwad.sdk.reward.presenter.page.LandingPagePresenter;
import com.kwad.sdk.reward.presenter.page.TailFramePresenter;
import com.kwad.sdk.reward.presenter.page.WebCardPresenter;

public final class RewardPresenterGroup extends RewardPresenter {
    private AdTemplate adTemplate;
    private AdInfo adInfo;

    public RewardPresenterGroup(Context context, AdTemplate adTemplate, boolean isVerticalVideo, FrameLayout landingPageContainer) {
        this.adTemplate = adTemplate;
        this.adInfo = AdInfoHelper.getAdInfo(this.adTemplate);
        if (isVerticalVideo) {
            // Decides the branch: with a landing page, a vertical video gets no presenter beyond
            // the optional middle end card.
            boolean hasLandingPage = AdInfoChecker.hasLandingPage(this.adInfo, context);
            boolean showMiddleEndCard = AdConfigCenter.showMiddleEndCard(this.adInfo, context);
            // The middle end card is added whether or not a landing page exists.
            if (showMiddleEndCard) {
                addPresenter(new RewardMiddleEndCardPresenter());
            }
            if (!hasLandingPage) {
                addPresenter(new TailFramePresenter());
                AdTemplate template = this.adTemplate;
                // The web card is shown only when a card style is enabled and no landing page takes its place.
                boolean showWebCard = true;
                if (template != null) {
                    AdInfo adInfo = AdInfoHelper.getAdInfo(template);
                    boolean hasLanding = AdInfoChecker.hasLandingPage(adInfo, context);
                    // Either a play-end web card style or an enabled landing page is enough; for
                    // example, no web card style but an enabled landing page makes this true and
                    // adds the web card.
                    boolean doubleAction = AdStyleHelper.hasPlayEndWebCard(template) || AdInfoHelper.isLandingPageEnabled(template);

                    if (!doubleAction || hasLanding) {
                        showWebCard = false;
                    }

                } else {
                    // A null template never gets a web card.
                    showWebCard = false;
                }

                if (showWebCard) {
                    addPresenter(new WebCardPresenter());
                }
                if (AdInfoHelper.isLandingPageEnabled(this.adTemplate)) {
                    addPresenter(new LandingPageContainerPresenter());
                }
                // For vertical video the landing page presenter also requires the middle end card
                // to be off, the ad to allow a landing page and a non-null container.
                if (!showMiddleEndCard && AdInfoChecker.canShowLandingPage(this.adTemplate, this.adInfo)
                        && landingPageContainer != null) {
                    addPresenter(new LandingPagePresenter(context, this.adTemplate, landingPageContainer));
                }
            }
        } else {
            addPresenter(new TailFramePresenter());
            // For horizontal video the web card depends only on the play-end web card style.
            if (AdStyleHelper.hasPlayEndWebCard(this.adTemplate)) {
                addPresenter(new WebCardPresenter());
            }
            if (AdInfoHelper.isLandingPageEnabled(this.adTemplate)) {
                addPresenter(new LandingPageContainerPresenter());
            }
            // Unlike the vertical branch, the middle end card setting plays no part here.
            if (AdInfoChecker.canShowLandingPage(this.adTemplate, this.adInfo) && landingPageContainer != null) {
                addPresenter(new LandingPagePresenter(context, this.adTemplate, landingPageContainer));
            }
        }
    }
}
