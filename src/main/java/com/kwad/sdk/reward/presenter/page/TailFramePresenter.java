/*
 * At play end, shows either the context's play-end web card or one of four native tail frames,
 * chosen by screen orientation and video shape. onCreate finds the four frame views. onBind caches
 * the template, its ad info and the web card controller, then registers the play-end listener.
 * onUnbind resets the frames and removes that listener. tailFrameShown records which path the last
 * play end took, so unbind only resets native frames after one was bound. Each frame's click
 * callback reports a click with the root container's touch coordinates and report data, then
 * notifies the ad interaction listener.
 */
package com.kwad.sdk.reward.presenter.page;

import com.kwad.sdk.R;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.listener.RewardStateListener;
import com.kwad.sdk.reward.widget.tailframe.TailFrameLandscapeHorizontal;
import com.kwad.sdk.reward.widget.tailframe.TailFrameLandscapeVertical;
import com.kwad.sdk.reward.widget.tailframe.TailFramePortraitHorizontal;
import com.kwad.sdk.reward.widget.tailframe.TailFramePortraitVertical;
import com.kwad.sdk.webcard.PlayEndWebCard;

public final class TailFramePresenter extends RewardPresenter {
    /**
     * One frame per combination of screen orientation and video shape; only one is bound and shown
     * per play end.
     */
    TailFramePortraitVertical portraitVerticalFrame;
    TailFramePortraitHorizontal portraitHorizontalFrame;
    TailFrameLandscapeVertical landscapeVerticalFrame;
    TailFrameLandscapeHorizontal landscapeHorizontalFrame;
    AdTemplate adTemplate;
    /**
     * Taken from the reward context on bind and may be null.
     */
    PlayEndWebCard adController;
    /**
     * True only when the last play end fell back to a native tail frame.
     */
    boolean tailFrameShown;
    private AdInfo adInfo;
    /**
     * Nothing is shown while the landing page is showing or when play-end handling is suppressed.
     */
    private RewardStateListener visibilityListener = new RewardStateListener() {
        @Override
        public final void onPlayEnd() {
            if (!rewardContext.landingPageShowing && !rewardContext.skipPlayEnd) {
                // When tryShow returns true the native frames stay untouched; a null controller or
                // a false result falls through to them.
                if (adController != null && adController.tryShow()) {
                    tailFrameShown = false;
                } else {
                    tailFrameShown = true;
                    // Orientation 0 selects the portrait frames and any other value the landscape
                    // ones; for example, orientation 0 with a 720x1280 video binds
                    // portraitVerticalFrame.
                    if (rewardContext.screenOrientation == 0) {
                        if (isVerticalVideo()) {
                            portraitVerticalFrame.bind(adTemplate, rewardContext.reportExtData, ()
                                    -> {
                                // Touch coordinates are read from the root container when the
                                // click callback runs.
                                AdReportManager.reportAdClick(adTemplate, 2, rewardContext.rootContainer.getTouchCoords(), rewardContext.reportExtData);
                                rewardContext.adInteractionListener.onAdClicked();
                            });
                            // The frame becomes VISIBLE (0) only after bind has set its data and
                            // click callback.
                            portraitVerticalFrame.setVisibility(0);
                        } else {
                            portraitHorizontalFrame.bind(adTemplate, rewardContext.reportExtData, ()
                                    -> {
                                AdReportManager.reportAdClick(adTemplate, 2, rewardContext.rootContainer.getTouchCoords(), rewardContext.reportExtData);
                                rewardContext.adInteractionListener.onAdClicked();
                            });
                            portraitHorizontalFrame.setVisibility(0);
                        }
                    } else if (isVerticalVideo()) {
                        landscapeVerticalFrame.bind(adTemplate, rewardContext.reportExtData, ()
                                -> {
                            AdReportManager.reportAdClick(adTemplate, 2, rewardContext.rootContainer.getTouchCoords(), rewardContext.reportExtData);
                            rewardContext.adInteractionListener.onAdClicked();
                        });
                        landscapeVerticalFrame.setVisibility(0);
                    } else {
                        landscapeHorizontalFrame.bind(adTemplate, rewardContext.reportExtData, ()
                                -> {
                            AdReportManager.reportAdClick(adTemplate, 2, rewardContext.rootContainer.getTouchCoords(), rewardContext.reportExtData);
                            rewardContext.adInteractionListener.onAdClicked();
                        });
                        landscapeHorizontalFrame.setVisibility(0);
                    }
                }
            }
        }
    };

    @Override
    protected final void onCreate() {
        super.onCreate();
        this.portraitVerticalFrame = (TailFramePortraitVertical) findViewById(R.id.ksad_video_portrait_vertical);
        this.portraitHorizontalFrame = (TailFramePortraitHorizontal) findViewById(R.id.ksad_video_portrait_horizontal);
        this.landscapeVerticalFrame = (TailFrameLandscapeVertical) findViewById(R.id.ksad_video_landscape_vertical);
        this.landscapeHorizontalFrame = (TailFrameLandscapeHorizontal) findViewById(R.id.ksad_video_landscape_horizontal);
    }

    @Override
    protected final void onUnbind() {
        super.onUnbind();

        // When the web card was shown no frame was bound, so the reset is skipped; otherwise all
        // four frames are reset, not only the bound one.
        if (tailFrameShown) {
            // Each frame's download bar and H5 bar may be absent, so each is reset and hidden only
            // when present.
            if (this.portraitVerticalFrame.downloadBar != null) {
                this.portraitVerticalFrame.downloadBar.reset();
                this.portraitVerticalFrame.downloadBar.setVisibility(8);
            }
            if (this.portraitVerticalFrame.h5Bar != null) {
                this.portraitVerticalFrame.h5Bar.reset();
                this.portraitVerticalFrame.h5Bar.setVisibility(8);
            }
            // Clearing the click listener and callback stops a hidden frame from reporting clicks
            // after unbind.
            this.portraitVerticalFrame.setOnClickListener(null);
            this.portraitVerticalFrame.tailFrameListener = null;
            this.portraitVerticalFrame.setVisibility(8);

            if (this.portraitHorizontalFrame.downloadBar != null) {
                this.portraitHorizontalFrame.downloadBar.reset();
                this.portraitHorizontalFrame.downloadBar.setVisibility(8);
            }
            if (this.portraitHorizontalFrame.h5Bar != null) {
                this.portraitHorizontalFrame.h5Bar.reset();
                this.portraitHorizontalFrame.h5Bar.setVisibility(8);
            }
            this.portraitHorizontalFrame.setOnClickListener(null);
            this.portraitHorizontalFrame.tailFrameListener = null;
            this.portraitHorizontalFrame.setVisibility(8);

            if (this.landscapeVerticalFrame.downloadBar != null) {
                this.landscapeVerticalFrame.downloadBar.reset();
                this.landscapeVerticalFrame.downloadBar.setVisibility(8);
            }
            if (this.landscapeVerticalFrame.h5Bar != null) {
                this.landscapeVerticalFrame.h5Bar.reset();
                this.landscapeVerticalFrame.h5Bar.setVisibility(8);
            }
            this.landscapeVerticalFrame.setOnClickListener(null);
            this.landscapeVerticalFrame.tailFrameListener = null;
            this.landscapeVerticalFrame.setVisibility(8);

            if (this.landscapeHorizontalFrame.downloadBar != null) {
                this.landscapeHorizontalFrame.downloadBar.reset();
                this.landscapeHorizontalFrame.downloadBar.setVisibility(8);
            }
            if (this.landscapeHorizontalFrame.h5Bar != null) {
                this.landscapeHorizontalFrame.h5Bar.reset();
                this.landscapeHorizontalFrame.h5Bar.setVisibility(8);
            }
            this.landscapeHorizontalFrame.setOnClickListener(null);
            this.landscapeHorizontalFrame.tailFrameListener = null;
            this.landscapeHorizontalFrame.setVisibility(8);
        }

        // Removed on both paths, so a play end after unbind no longer reaches this presenter.
        rewardContext.removePlayEndListener(this.visibilityListener);
    }

    @Override
    protected final void onBind() {
        super.onBind();
        this.adTemplate = rewardContext.adTemplate;
        // isVerticalVideo reads this cached info, so onBind must run before the first play end.
        this.adInfo = AdInfoHelper.getAdInfo(adTemplate);
        this.adController = rewardContext.webCardController;
        rewardContext.addPlayEndListener(this.visibilityListener);
    }

    // A video is vertical when its height exceeds its width.
    final boolean isVerticalVideo() {
        // Equal sides count as horizontal; a 1080x1080 video returns false.
        AdInfo.MaterialInfo.VideoSize videoSize = AdInfoChecker.getVideoSize(this.adInfo);
        return videoSize.height > videoSize.width;
    }
}
