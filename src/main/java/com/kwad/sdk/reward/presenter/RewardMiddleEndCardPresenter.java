/*
 * Drives the reward ad's middle end card. On bind it registers a playback progress listener,
 * points the shared web end card at a playable, local or configured page, and loads a blurred
 * cover image. Once playback passes the ad's configured show time, the listener uses the web card
 * if it has loaded, or otherwise builds a native tail frame suited to screen orientation and video
 * shape. It then slides the card up, shrinks the video to a 16:9 band and fades the play web card
 * out. Clicks from either card reach the ad interaction listener, but only tail frame clicks are
 * also reported.
 */
package com.kwad.sdk.reward.presenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kwad.sdk.R;
import com.kwad.sdk.common.ClickGuard;
import com.kwad.sdk.contentalliance.detail.video.DetailVideoView;
import com.kwad.sdk.contentalliance.detail.video.VideoPlayStateListener;
import com.kwad.sdk.contentalliance.detail.video.VideoPlayStateListenerAdapter;
import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.core.imageloader.core.KsImageLoader;
import com.kwad.sdk.core.imageloader.core.aware.ImageViewTarget;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.webview.jshandler.WebCardClickHandler;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.widget.tailframe.TailFrameLandscapeHorizontal;
import com.kwad.sdk.reward.widget.tailframe.TailFrameLandscapeVertical;
import com.kwad.sdk.reward.widget.tailframe.TailFramePortraitHorizontal;
import com.kwad.sdk.reward.widget.tailframe.TailFramePortraitVertical;
import com.kwad.sdk.reward.widget.tailframe.TailFrameView;
import com.kwad.sdk.webcard.WebEndCard;
import com.kwad.sdk.widget.KsLogoView;

import java.io.File;

public final class RewardMiddleEndCardPresenter extends RewardPresenter {
    private static String TAG = "RewardMiddleEndCardPresenter";
    private Animator fadeAnimator;
    private WebEndCard webEndCard;
    private View middleEndCardView;
    /**
     * Package-private because CardSizeUpdateListener resizes this view and videoView on each
     * animation frame.
     */
    ImageView blurCoverView;
    DetailVideoView videoView;
    private View playWebCardView;
    private KsLogoView logoView;
    private Animator cardAnimator;
    private FrameLayout nativeContainer;
    private FrameLayout webViewContainer;
    private VideoPlayStateListener playProgressListener = new VideoPlayStateListenerAdapter() {
        // Makes the card appear at most once for this listener instance.
        private boolean cardShown = false;
        // Stays -1 until the ad info supplies a positive value.
        private int showSeconds = -1;

        // Shows the middle end card once playback passes the configured time
        @Override
        public final void onVideoPlayProgress(long duration, long playedDuration) {
            // Queried again on every tick while it is not positive, so a zero or missing value
            // keeps the card hidden for the whole playback.
            if (showSeconds <= 0) {
                showSeconds = AdInfoChecker.getMiddleEndCardShowSeconds(AdInfoHelper.getAdInfo(rewardContext.adTemplate));
            }
            if (showSeconds > 0) {
                int showMillis = showSeconds * 1000;
                // Strictly after the threshold; for example, showSeconds 5 triggers on the first
                // tick whose playedDuration is above 5000 ms.
                if (!cardShown && playedDuration > showMillis) {
                    // 8 and 0 are View.GONE and View.VISIBLE, so only one of the two containers
                    // shows, and the web one only when the end card reports it has loaded.
                    boolean loaded = webEndCard != null && webEndCard.isLoaded();
                    if (nativeContainer != null) {
                        nativeContainer.setVisibility(loaded ? 8 : 0);
                    }
                    if (webViewContainer != null) {
                        webViewContainer.setVisibility(loaded ? 0 : 8);
                    }
                    if (!loaded) {
                        AdInfo adInfo = AdInfoHelper.getAdInfo(rewardContext.adTemplate);
                        Context context = middleEndCardView.getContext();
                        // Orientation 0 chooses the portrait frames and any other value the
                        // landscape ones. Within each, a video taller than it is wide chooses the
                        // vertical variant.
                        TailFrameView tailFrameView = rewardContext.orientation == 0 ? isVerticalVideo(adInfo) ? new TailFramePortraitVertical(context) : new TailFramePortraitHorizontal(context) : isVerticalVideo(adInfo) ? new TailFrameLandscapeVertical(context) : new TailFrameLandscapeHorizontal(context);
                        tailFrameView.bind(rewardContext.adTemplate, rewardContext.reportExtra, new TailFrameClickListener(RewardMiddleEndCardPresenter.this));
                        View view = tailFrameView.getView();
                        nativeContainer.removeAllViews();
                        nativeContainer.addView(view);
                    }
                    // The video band is 9/16 of the screen width; for example, 1080 px wide gives
                    // 607.
                    int videoHeight = (int) (ClickGuard.getScreenSize(getActivity()).getWidth() * 9.0f / 16.0f);
                    int logoViewHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.ksad_reward_middle_end_card_logo_view_height);
                    int logoViewMarginBottom = getContext().getResources().getDimensionPixelOffset(R.dimen.ksad_reward_middle_end_card_logo_view_margin_bottom);
                    // The card covers the screen below the video band, plus the logo height and
                    // its margin. For example, a 1080x1920 screen with logo 100 and margin 20
                    // gives 100 + 1313 + 20 = 1433.
                    int cardHeight = (int) (logoViewHeight + ((float) ClickGuard.getScreenSize(getActivity()).getHeight() - videoHeight) + logoViewMarginBottom);
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(middleEndCardView, "translationY", new float[]{0.0f, (float) (-cardHeight)});
                    ObjectAnimator logoAlphaAnimator = ObjectAnimator.ofFloat(logoView, "alpha", new float[]{0.0f, 1.0f});
                    float videoViewHeight = (float) videoView.getHeight();
                    videoView.getWidth();
                    ViewGroup.LayoutParams videoLayoutParams = videoView.getLayoutParams();
                    ViewGroup.LayoutParams coverLayoutParams = blurCoverView.getLayoutParams();
                    // Animates from the video's current height down to the band height;
                    // CardSizeUpdateListener applies each value.
                    ValueAnimator sizeAnimator = ValueAnimator.ofInt(new int[]{(int) videoViewHeight, videoHeight});
                    sizeAnimator.addUpdateListener(new CardSizeUpdateListener(RewardMiddleEndCardPresenter.this, videoLayoutParams, coverLayoutParams));
                    // Ease-out curve shared by the slide, the logo fade-in and the resize, which
                    // all run together for 500 ms.
                    Interpolator interpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.58f, 1.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(500);
                    animatorSet.setInterpolator(interpolator);
                    animatorSet.playTogether(new Animator[]{translateAnimator, logoAlphaAnimator, sizeAnimator});
                    // Kept in a field so onUnbind can cancel it; the same applies to fadeAnimator.
                    cardAnimator = animatorSet;
                    cardAnimator.start();
                    ObjectAnimator webCardAlphaAnimator = ObjectAnimator.ofFloat(playWebCardView, "alpha", new float[]{1.0f, 0.0f});
                    webCardAlphaAnimator.setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f));
                    webCardAlphaAnimator.setDuration(200);
                    fadeAnimator = webCardAlphaAnimator;
                    fadeAnimator.start();
                    ViewGroup.LayoutParams cardLayoutParams = middleEndCardView.getLayoutParams();
                    // Reuses existing FrameLayout params, or otherwise replaces them with
                    // match-parent width (-1). Either way the bottom margin is the negative card
                    // height, matching the -cardHeight translation.
                    if (cardLayoutParams instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardLayoutParams;
                        params.height = cardHeight;
                        params.bottomMargin = -cardHeight;
                    } else {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, cardHeight);
                        params.height = cardHeight;
                        params.bottomMargin = -cardHeight;
                        middleEndCardView.setLayoutParams(params);
                    }
                    // Records in the shared context that the end card is now on screen.
                    rewardContext.endCardShown = true;
                    cardShown = true;
                }
            }
        }
    };
    /**
     * Web card clicks only notify the listener; unlike handleTailFrameClick, they send no click
     * report here.
     */
    private WebCardClickHandler.ClickListener clickListener = new WebCardClickHandler.ClickListener() {
        @Override
        public final void onClick(WebCardClickHandler.ClickData clickData) {
            if (rewardContext.adInteractionListener != null) {
                rewardContext.adInteractionListener.onAdClicked();
            }
        }
    };

    /**
     * A square video counts as horizontal, because the height must be strictly greater than the
     * width.
     */
    private static boolean isVerticalVideo(AdInfo adInfo) {
        AdInfo.MaterialInfo.VideoSize videoSize = AdInfoChecker.getVideoSize(adInfo);
        return videoSize.height > videoSize.width;
    }

    /**
     * Reports the click first, then notifies the ad interaction listener.
     */
    void handleTailFrameClick() {
        // The report takes the current touch coordinates from the shared provider.
        AdReportManager.reportAdClick(rewardContext.adTemplate, 2, rewardContext.touchCoordsProvider.getTouchCoords(), rewardContext.reportExtra);
        if (rewardContext.adInteractionListener != null) {
            rewardContext.adInteractionListener.onAdClicked();
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // These fields stay null until this runs, and both onBind and the progress listener
        // dereference them.
        middleEndCardView = findViewById(R.id.ksad_middle_end_card);
        videoView = (DetailVideoView) findViewById(R.id.ksad_video_player);
        logoView = (KsLogoView) findViewById(R.id.ksad_splash_logo_container);
        blurCoverView = (ImageView) findViewById(R.id.ksad_blur_video_cover);
        playWebCardView = findViewById(R.id.ksad_play_web_card_webView);
        webViewContainer = (FrameLayout) findViewById(R.id.ksad_middle_end_card_webview_container);
        nativeContainer = (FrameLayout) findViewById(R.id.ksad_middle_end_card_native);
    }

    @Override
    protected final void onUnbind() {
        super.onUnbind();
        // Removing the listener stops later progress ticks from starting the card animation after
        // unbind.
        rewardContext.playbackPresenter.removePlayListener(playProgressListener);
        if (webEndCard != null) {
            webEndCard.release();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (cardAnimator != null) {
            cardAnimator.cancel();
        }
        // Cleared so a later unbind does not cancel animators that have already finished.
        fadeAnimator = null;
        cardAnimator = null;
    }

    @Override
    protected final void onBind() {
        super.onBind();
        rewardContext.playbackPresenter.addPlayListener(playProgressListener);
        webEndCard = rewardContext.endCardDisplay;
        if (webEndCard != null) {
            AdTemplate adTemplate = rewardContext.adTemplate;
            // The playable flag is set before attach and load, which follow.
            boolean playable = AdInfoHelper.isPlayable(adTemplate);
            webEndCard.playable = playable;
            String url;
            if (playable) {
                url = AdInfoHelper.getAdInfo(adTemplate).playableInfo.url;
            } else if (getContext() != null) {
                // Non-playable ads prefer a downloaded end-card file over the configured remote
                // URL. With neither, or with no context, the url stays null and load still runs.
                File file = AdConfigCenter.getEndCardFile(getContext());
                if (file.exists()) {
                    url = Uri.fromFile(file).toString();
                } else if (AdConfigCenter.endCardConfig != null) {
                    url = AdConfigCenter.endCardConfig.url;
                } else {
                    url = null;
                }
            } else {
                url = null;
            }
            webEndCard.url = url;
            webEndCard.clickListener = clickListener;
            webEndCard.attach(webViewContainer, rewardContext.touchCoordsProvider, adTemplate, rewardContext.endCardParams, rewardContext.orientation);
            webEndCard.load();
            // The cover is only loaded when a web end card exists and the template has at least
            // one ad info; the first entry supplies the cover URL.
            if (adTemplate.adInfoList.size() > 0) {
                String coverUrl = AdInfoChecker.getVideoSize(adTemplate.adInfoList.get(0)).coverUrl;
                if (!TextUtils.isEmpty(coverUrl)) {
                    // 0 is View.VISIBLE; the cover view is shown before the blurred image arrives.
                    blurCoverView.setVisibility(0);
                    KsImageLoader.getInstance().displayImage(coverUrl, new ImageViewTarget(blurCoverView), null, new BlurBitmapLoadListener(this));
                }
            }
        }
        // The logo is bound whether or not a web end card exists.
        logoView.bindAdTemplate(rewardContext.adTemplate);
    }
}
