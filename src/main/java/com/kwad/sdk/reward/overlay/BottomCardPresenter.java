/*
 * Bottom overlay that loads the bottom-card script into the ksad_js_bottom container. It hides the
 * native H5 play bar before trying the card and restores the bar's saved visibility only on
 * fallback, where it also binds the bar helper and, when requested, a card helper. cardShown
 * limits pause and resume forwarding to the fallback case.
 */
package com.kwad.sdk.reward.overlay;

import com.kwad.sdk.R;
import com.kwad.sdk.common.ScreenUtils;
import com.kwad.sdk.core.webview.handler.CardSizer;
import com.kwad.sdk.reward.presenter.widget.card.BarHelper;
import com.kwad.sdk.reward.presenter.widget.card.CardHelper;

public final class BottomCardPresenter extends BaseWebCardPresenter {
    /**
     * Visibility of the play bar captured before it is hidden, so showFallback can restore it
     * exactly.
     */
    private int savedToolbarVisibility;
    private BarHelper barHelper;
    private CardHelper cardHelper;
    /**
     * Set only by showFallback; while false the helpers get no pause or resume calls.
     */
    private boolean cardShown;
    /**
     * Decides whether a CardHelper exists at all; when false cardHelper stays null, hence the null
     * checks below.
     */
    private boolean withCard;

    @Override
    protected final String getJsFileName() {
        return "ksad-video-bottom-card.js";
    }

    @Override
    protected final int getJsViewId() {
        return R.id.ksad_js_bottom;
    }

    public BottomCardPresenter(boolean withCard) {
        this.withCard = withCard;
    }

    @Override
    protected final void onCreate() {
        super.onCreate();
        this.barHelper = new BarHelper();
        if (this.withCard) {
            this.cardHelper = new CardHelper();
            this.cardHelper.bindView(this.rootView);
        }
        this.barHelper.bindView(this.rootView);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (this.cardShown) {
            this.barHelper.onPause();
            CardHelper helper = this.cardHelper;
            if (helper != null) {
                helper.onPause();
            }
        }
    }

    @Override
    protected final void onPageReady() {
        // The visibility must be saved before the bar is hidden and before super runs, since the
        // fallback may run inside super.onPageReady and read it.
        this.savedToolbarVisibility = this.rootView.findViewById(R.id.ksad_video_play_bar_h5).getVisibility();
        this.rootView.findViewById(R.id.ksad_video_play_bar_h5).setVisibility(8);
        super.onPageReady();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (this.cardShown) {
            CardHelper helper = this.cardHelper;
            if (helper != null) {
                helper.onResume();
            }
            this.barHelper.onResume();
        }
    }

    @Override
    protected final void applySize(CardSizer.Size size) {
        float cardWidth;
        float density = this.context.activity.getResources().getDisplayMetrics().density;
        float width = this.context.activity.getResources().getDisplayMetrics().widthPixels;
        // In portrait the card width is taken from heightPixels, in landscape from widthPixels.
        if (!ScreenUtils.isLandscape(this.context.activity)) {
            cardWidth = this.context.activity.getResources().getDisplayMetrics().heightPixels;
        } else {
            cardWidth = width;
        }
        // Pixels to dp, rounded to nearest: 2340 px at density 3.0 gives 780 + 0.5, truncated to
        // 780.
        size.width = (int) ((cardWidth / density) + 0.5f);
        // The bottom card has a fixed height of 90 dp.
        size.height = 90;
    }

    @Override
    protected final void showFallback() {
        // Set first so later pause and resume calls reach the helpers bound here.
        this.cardShown = true;
        this.rootView.findViewById(R.id.ksad_video_play_bar_h5).setVisibility(this.savedToolbarVisibility);
        this.barHelper.bindContext(this.context);
        CardHelper helper = this.cardHelper;
        if (helper != null) {
            helper.bindContext(this.context);
        }
    }
}
