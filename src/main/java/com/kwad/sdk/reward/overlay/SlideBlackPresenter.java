/*
 * Full-screen slide overlay that loads the same bottom-card script into the ksad_js_slide_black
 * container, made visible at creation. It hides the native H5 play bar without ever restoring it,
 * sizes the card to the whole screen, and on fallback binds a SlideHelper. slideShown gates pause
 * and resume forwarding to that helper.
 */
package com.kwad.sdk.reward.overlay;

import com.kwad.sdk.R;
import com.kwad.sdk.core.webview.handler.CardSizer;
import com.kwad.sdk.reward.presenter.widget.SlideHelper;

public final class SlideBlackPresenter extends BaseWebCardPresenter {
    /**
     * True only after showFallback has bound the helper.
     */
    private boolean slideShown;
    private SlideHelper slideHelper;

    @Override
    protected final String getJsFileName() {
        return "ksad-video-bottom-card.js";
    }

    @Override
    protected final int getJsViewId() {
        return R.id.ksad_js_slide_black;
    }

    @Override
    protected final void onCreate() {
        super.onCreate();
        this.slideHelper = new SlideHelper();
        this.slideHelper.bindView(this.rootView);
        // 0 is View.VISIBLE; the container is shown before any card has loaded.
        this.rootView.findViewById(R.id.ksad_js_slide_black).setVisibility(0);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (this.slideShown) {
            this.slideHelper.onPause();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (this.slideShown) {
            this.slideHelper.onResume();
        }
    }

    @Override
    protected final void onPageReady() {
        // 8 is View.GONE; unlike the bottom card, this visibility is not saved or restored.
        this.rootView.findViewById(R.id.ksad_video_play_bar_h5).setVisibility(8);
        super.onPageReady();
        // slideShown can be true here only if showFallback ran inside super.onPageReady, and in
        // that case the helper is bound to the context again.
        if (this.slideShown) {
            this.slideHelper.bindContext(this.context);
        }
    }

    @Override
    protected final void applySize(CardSizer.Size size) {
        float density = this.context.activity.getResources().getDisplayMetrics().density;
        float width = this.context.activity.getResources().getDisplayMetrics().widthPixels;
        float height = this.context.activity.getResources().getDisplayMetrics().heightPixels;
        // Full screen in dp, rounded to nearest: 1080 x 2340 px at density 3.0 gives 360 x 780.
        size.width = (int) ((width / density) + 0.5f);
        size.height = (int) ((height / density) + 0.5f);
    }

    @Override
    protected final void showFallback() {
        // slideShown gates onPause and onResume, so the helper gets them only once it has been
        // bound.
        this.slideHelper.bindContext(this.context);
        this.slideShown = true;
    }
}
