/*
 * Binds the interstitial page's views to the ad and drives what the user sees while the ad plays.
 * onBind takes the InterstitialPage passed as caller context. It fills the title, icon,
 * description and action button, and for download ads it creates a download controller whose
 * listener mirrors each download state onto both action buttons. It then installs a PageCallback
 * whose onBind, when the page calls it, sets up either a static image card or video mode. In video
 * mode it moves the page's shared player view into the ratio container, hooks up the mute, skip
 * and close controls, and registers a play callback that switches between the playing and play-end
 * groups. Clicks on the root view and both action buttons go through onClick to
 * adPage.handleClick.
 */
package com.kwad.sdk.interstitial;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.kwad.sdk.common.ClickGuard;
import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.core.download.apk.ApkDownloadController;
import com.kwad.sdk.core.download.apk.AppDownloadListener;
import com.kwad.sdk.core.imageloader.ImageLoader;
import com.kwad.sdk.core.page.widget.TextProgressBar;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.video.player.VideoPlayerBase;
import com.kwad.sdk.core.video.player.VideoPlayerView;
import com.kwad.sdk.feed.widget.base.RatioFrameLayout;
import com.kwad.sdk.mvp.BasePresenter;
import com.kwad.sdk.widget.KsLogoView;

import org.json.JSONObject;

/**
 * Acts as the click listener for the root view, downloadButton and appDownloadButton, so those
 * three clicks share one handler.
 */
public final class InterstitialPlayPresenter extends BasePresenter implements View.OnClickListener {

    // views to indicate the progress of the interstitial video
    ViewGroup playingView;
    ViewGroup playEndView;

    // app-downloading related views
    TextProgressBar appDownloadButton;
    /**
     * Filled only in video mode, by the page callback, with the same icon the header uses.
     */
    private ImageView appIcon;
    private TextView appDescText;

    /**
     * Assigned from callerContext in onBind; every other field and every listener here reads
     * through it, so nothing works before onBind.
     */
    InterstitialPage adPage;
    AdTemplate adTemplate;
    AdInfo adInfo;

    ImageView videoFirstFrame;
    VideoPlayerView videoPlayer;
    TextProgressBar downloadButton;
    private KsLogoView logoView;
    private RatioFrameLayout videoContainer;

    ImageView muteButton;
    ImageView playButton;
    ImageView closeButton;

    /**
     * Shows the seconds left and also serves as the skip control, but its click does anything only
     * once countDownFinished is true.
     */
    TextView countDownText;

    /**
     * Created only for download ads; its listener writes every download state to both
     * downloadButton and appDownloadButton.
     */
    private ApkDownloadController appDownloader;

    /**
     * Seeded from the page's play config in video mode and flipped by each mute click; the icon
     * shows the unmute drawable while it is true.
     */
    boolean soundEnabled;

    /**
     * Stays false until playback passes the configured skip threshold, and is never reset, so
     * skipping stays possible after that point.
     */
    boolean countDownFinished = false;

    @Override
    protected final void onCreate() {
        super.onCreate();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onBind() {
        super.onBind();
        // Precondition: the caller context must be an InterstitialPage, otherwise this cast throws
        // ClassCastException.
        adPage = (InterstitialPage) callerContext;

        videoContainer = (RatioFrameLayout) adPage.rootView.findViewById(R.id.ksad_video_container);
        videoFirstFrame = (ImageView) adPage.rootView.findViewById(R.id.ksad_video_first_frame_container);
        logoView = (KsLogoView) adPage.rootView.findViewById(R.id.ksad_ad_interstitial_logo);
        playingView = (ViewGroup) adPage.rootView.findViewById(R.id.ksad_interstitial_playing);
        playEndView = (ViewGroup) adPage.rootView.findViewById(R.id.ksad_interstitial_play_end);
        downloadButton = (TextProgressBar) adPage.rootView.findViewById(R.id.ksad_interstitial_download_btn);
        closeButton = (ImageView) adPage.rootView.findViewById(R.id.ksad_interstitial_close);
        // Converts 10 dp to pixels for the current screen density before setting it as the text
        // size.
        downloadButton.setTextDimen(ClickGuard.dip2px(getContext(), 10.0F));
        downloadButton.setTextColor(Color.WHITE);

        muteButton = (ImageView) adPage.rootView.findViewById(R.id.ksad_interstitial_mute);
        playButton = (ImageView) adPage.rootView.findViewById(R.id.ksad_interstitial_play);
        countDownText = (TextView) adPage.rootView.findViewById(R.id.ksad_interstitial_count_down);
        appIcon = (ImageView) adPage.rootView.findViewById(R.id.ksad_interstitial_logo);
        appDescText = (TextView) adPage.rootView.findViewById(R.id.ksad_interstitial_desc);
        appDownloadButton = (TextProgressBar) adPage.rootView.findViewById(R.id.ksad_app_download_btn);

        adTemplate = adPage.adTemplate;
        adInfo = AdInfoHelper.getAdInfo(adPage.adTemplate);

        logoView.setAdTemplate(adPage.adTemplate);

        if (AdInfoChecker.isDownloadAd(AdInfoHelper.getAdInfo(adPage.adTemplate))) {
            ImageView appIconView = (ImageView) adPage.rootView.findViewById(R.id.ksad_app_icon);
            TextView appTitleView = (TextView) adPage.rootView.findViewById(R.id.ksad_app_title);
            TextView appDescView = (TextView) adPage.rootView.findViewById(R.id.ksad_app_desc);
            // Title fallback chain is appName, then the advertiser's userName, then a fixed
            // placeholder, so the title view is always visible.
            if (!TextUtils.isEmpty(adInfo.adBaseInfo.appName)) {
                appTitleView.setText(adInfo.adBaseInfo.appName);
                appTitleView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(adInfo.advertiserInfo.userName)) {
                appTitleView.setText(adInfo.advertiserInfo.userName);
                appTitleView.setVisibility(View.VISIBLE);
            } else {
                appTitleView.setText("可爱的广告君");
                appTitleView.setVisibility(View.VISIBLE);
            }

            // 判断视频或者图片是否竖版，如果是的话就不展示APP图标了
            boolean isPortrait;
            if (AdInfoChecker.isVideoAd(adInfo)) {
                AdInfo.AdMaterialInfo.VideoSize videoInfo =
                        AdInfoChecker.getVideoInfo(adInfo);
                // For a 720x1280 video, height 1280 > width 720, so isPortrait is true and the
                // icon is hidden; equal sides count as not portrait.
                isPortrait = videoInfo.height > videoInfo.width;
            } else {
                AdInfo.AdMaterialInfo.VideoSize videoInfo =
                        AdInfoChecker.getImageInfo(adInfo);
                isPortrait = videoInfo.height > videoInfo.width;
            }
            if (!isPortrait && !TextUtils.isEmpty(adInfo.adBaseInfo.appIconUrl)) {
                // The default icon is set first so a placeholder shows until loadImage replaces it
                // with the remote icon.
                appIconView.setImageResource(R.drawable.ksad_default_app_icon);
                ImageLoader.loadImage(appIconView, adInfo.adBaseInfo.appIconUrl, adTemplate, 8);
                appIconView.setVisibility(View.VISIBLE);
            } else {
                appIconView.setVisibility(View.GONE);
            }
            appDescView.setText(adInfo.adBaseInfo.adDescription);

            // Starts the button at progress 0 with the ad's action text; the download listener
            // overwrites both later.
            downloadButton.setTextAndProgress(AdInfoChecker.getActionText(adInfo), 0);
            downloadButton.setOnClickListener(this);

            // Each state keeps the two buttons in step: idle and failure reset to action text at
            // 0, progress states show text with the percentage, finished shows install text, and
            // installed shows open text.
            appDownloader = new ApkDownloadController(adTemplate, null, new AppDownloadListener() {
                @Override
                public final void onIdle() {
                    downloadButton.setTextAndProgress(AdInfoChecker.getActionText(adInfo), 0);
                    appDownloadButton.setTextAndProgress(AdInfoChecker.getActionText(adInfo), 0);
                }

                @Override
                public final void onDownloadFailed() {
                    downloadButton.setTextAndProgress(AdInfoChecker.getActionText(adInfo), 0);
                    appDownloadButton.setTextAndProgress(AdInfoChecker.getActionText(adInfo), 0);
                }

                @Override
                public final void onProgressUpdate(int progress) {
                    downloadButton.setTextAndProgress(AdInfoChecker.getProgressText(progress), progress);
                    appDownloadButton.setTextAndProgress(AdInfoChecker.getProgressText(progress), progress);
                }

                @Override
                public final void onDownloadFinished() {
                    String appInstallText = AdInfoChecker.getInstallText(adTemplate);
                    downloadButton.setTextAndProgress(appInstallText, 0);
                    appDownloadButton.setTextAndProgress(appInstallText, 0);
                }

                @Override
                public final void onProgress(int progress) {
                    downloadButton.setTextAndProgress(AdInfoChecker.getProgressHint(progress), progress);
                    appDownloadButton.setTextAndProgress(AdInfoChecker.getProgressHint(progress), progress);
                }

                @Override
                public final void onInstalled() {
                    String appOpenText = AdInfoChecker.getOpenText(adInfo);
                    downloadButton.setTextAndProgress(appOpenText, 0);
                    appDownloadButton.setTextAndProgress(appOpenText, 0);
                }
            });
        } else {
            // Non-download ads use the same portrait rule, but the loaded icon comes from
            // AdInfoHelper.getAppIconUrl.
            ImageView appIconView = (ImageView) adPage.rootView.findViewById(R.id.ksad_app_icon);

            boolean isPortrait;
            if (AdInfoChecker.isVideoAd(adInfo)) {
                AdInfo.AdMaterialInfo.VideoSize videoInfo =
                        AdInfoChecker.getVideoInfo(adInfo);
                isPortrait = videoInfo.height > videoInfo.width;
            } else {
                AdInfo.AdMaterialInfo.VideoSize videoInfo =
                        AdInfoChecker.getImageInfo(adInfo);
                isPortrait = videoInfo.height > videoInfo.width;
            }
            if (!isPortrait && !TextUtils.isEmpty(adInfo.adBaseInfo.appIconUrl)) {
                appIconView.setVisibility(View.VISIBLE);
                appIconView.setImageResource(R.drawable.ksad_default_app_icon);
                ImageLoader.loadImage(appIconView, AdInfoHelper.getAppIconUrl(adTemplate), adTemplate, 8);
            } else {
                appIconView.setVisibility(View.GONE);
            }

            TextView appTitleView = (TextView) adPage.rootView.findViewById(R.id.ksad_app_title);
            TextView appDescView = (TextView) adPage.rootView.findViewById(R.id.ksad_app_desc);

            // For non-download ads the title chain starts with productName instead of appName,
            // then userName, then the placeholder.
            if (!TextUtils.isEmpty(adInfo.adBaseInfo.productName)) {
                appTitleView.setText(adInfo.adBaseInfo.productName);
                appTitleView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(adInfo.advertiserInfo.userName)) {
                appTitleView.setText(adInfo.advertiserInfo.userName);
                appTitleView.setVisibility(View.VISIBLE);
            } else {
                appTitleView.setText("可爱的广告君");
                appTitleView.setVisibility(View.VISIBLE);
            }
            appDescView.setText(adInfo.adBaseInfo.adDescription);

            downloadButton.setTextAndProgress(AdInfoChecker.getActionText(adInfo), 0);
            downloadButton.setOnClickListener(this);
        }

        // Clicking anywhere on the root counts as an ad click; onClick passes false for the
        // download flag because the root is neither button.
        adPage.rootView.setOnClickListener(this);

        // Only assigns the callback; none of the view setup below runs until the page invokes
        // onBind on it, and it relies on the fields set above.
        adPage.pageCallback = new InterstitialPage.PageCallback() {
            @Override
            public final void onBind() {
                // Image ads have no player: the image takes the first-frame slot, the playing
                // group and play button are hidden, and close is shown at once.
                if (AdInfoChecker.isImageAd(adInfo)) {
                    String imageUrl = AdInfoChecker.getImageInfo(adInfo).url;

                    ImageLoader.loadImage(videoFirstFrame, imageUrl, adTemplate);

                    videoFirstFrame.setClickable(true);
                    videoFirstFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            adPage.handleClick(videoFirstFrame, false, true);
                        }
                    });

                    playingView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                } else {
                    playingView.setVisibility(View.VISIBLE);
                    // For video ads the first frame serves as a poster until onPlayReady hides it;
                    // with an empty URL the slot is hidden right away.
                    String imageUrl = AdInfoChecker.getFirstFrame(adInfo).url;

                    if (!TextUtils.isEmpty(imageUrl)) {
                        videoFirstFrame.setImageDrawable(null);
                        ImageLoader.loadImage(videoFirstFrame, imageUrl, adTemplate);
                        videoFirstFrame.setVisibility(View.VISIBLE);
                    } else {
                        videoFirstFrame.setVisibility(View.GONE);
                    }

                    // The page owns the player view, so it is detached from any current parent
                    // first; Android throws IllegalStateException when a view that still has a
                    // parent is added.
                    videoPlayer = adPage.videoPlayerView;

                    if (videoPlayer.getParent() != null) {
                        ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
                    }

                    if (AdInfoChecker.isVideoAd(adInfo)) {
                        // The float cast avoids integer division: 1280/720 as ints gives 1, but as
                        // floats it gives about 1.78, the ratio handed to the container.
                        float ratio = (float) AdInfoChecker.getVideoInfo(adInfo).height /
                                AdInfoChecker.getVideoInfo(adInfo).width;
                        videoContainer.setRatio(ratio);
                        videoContainer.addView(videoPlayer);
                        // Assumes the container hands out MarginLayoutParams; the player then
                        // fills the container with no top margin.
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) videoPlayer.getLayoutParams();
                        layoutParams.topMargin = 0;
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoPlayer.setLayoutParams(layoutParams);
                    }

                    videoContainer.setClickable(true);
                    videoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            adPage.handleClick(videoPlayer, false, true);
                        }
                    });

                    // The mute icon reflects the configured sound state; the click handler below
                    // keeps soundEnabled, the player and the icon in agreement.
                    soundEnabled = adPage.videoPlayConfig.isVideoSoundEnable();
                    muteButton.setImageResource(soundEnabled ? R.drawable.ksad_interstitial_unmute :
                            R.drawable.ksad_interstitial_mute);

                    muteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            soundEnabled = !soundEnabled;
                            videoPlayer.setVideoSoundEnable(soundEnabled);
                            muteButton.setImageResource(soundEnabled ? R.drawable.ksad_interstitial_unmute :
                                    R.drawable.ksad_interstitial_mute);
                        }
                    });

                    countDownText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Before the threshold, skip clicks are ignored. After it, skipping
                            // stops the player if it is still running, reports the skip, swaps to
                            // the end group and reveals close.
                            if (countDownFinished) {
                                if (!videoPlayer.isStopped()) {
                                    videoPlayer.stop();
                                }
                                AdReportManager.reportAdSkip(adPage.adTemplate, null);
                                playingView.setVisibility(View.GONE);
                                playEndView.setVisibility(View.VISIBLE);
                                closeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // The duration is treated as whole seconds: with duration 15 and progress 4300
                    // ms, countDown is 15 - 4 = 11.
                    final int countDownSeconds = AdInfoChecker.getVideoInfo(adInfo).duration;
                    adPage.addVideoPlayCallback(new VideoPlayerBase.VideoPlayCallback() {
                        @Override
                        public final void onPlayStart() {
                            playButton.setVisibility(View.GONE);
                            playingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        @SuppressLint("SetTextI18n")
                        public final void onPlayProgress(long progress) {
                            int countDown = countDownSeconds - (int) (progress / 1000L);
                            // The threshold is the configured skip seconds times 1000 ms. With 5
                            // seconds, progress below 5000 shows only the number; from 5000 on it
                            // sets countDownFinished and prefixes the configured skip text.
                            if (progress < AdConfigCenter.AdConfigKeys.interstitialSkipShowSeconds.getValue().intValue() * 1000L) {
                                countDownText.setText(String.valueOf(countDown));
                            } else {
                                countDownFinished = true;
                                countDownText.setText((String) AdConfigCenter.AdConfigKeys.interstitialSkipText.getValue() + " " + countDown);
                            }
                        }

                        @Override
                        public final void onPlayReady() {
                            // Hides the poster once the player can render frames.
                            if (videoFirstFrame.getVisibility() == View.VISIBLE) {
                                videoFirstFrame.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public final void onPlayEnd() {
                            // When the video ends, the player is hidden and released, and the end
                            // group with the close button replaces the playing group.
                            videoPlayer.setVisibility(View.GONE);
                            videoPlayer.release();
                            playingView.setVisibility(View.GONE);
                            playEndView.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    });

                    // Both branches show the end-card icon with the default image first; download
                    // ads load adBaseInfo.appIconUrl, others load the helper's icon URL.
                    if (AdInfoChecker.isDownloadAd(adInfo)) {
                        appIcon.setVisibility(View.VISIBLE);
                        appIcon.setImageResource(R.drawable.ksad_default_app_icon);
                        ImageLoader.loadImage(appIcon, adInfo.adBaseInfo.appIconUrl, adTemplate, 8);
                    } else {
                        appIcon.setVisibility(View.VISIBLE);
                        appIcon.setImageResource(R.drawable.ksad_default_app_icon);
                        ImageLoader.loadImage(appIcon, AdInfoHelper.getAppIconUrl(adTemplate), adTemplate, 8);
                    }
                    appDescText.setText(adInfo.adBaseInfo.adDescription);

                    appDownloadButton.setTextAndProgress(AdInfoChecker.getActionText(adInfo), 0);
                    // Routes the end-card button through onClick, which passes true for the
                    // download flag.
                    appDownloadButton.setOnClickListener(InterstitialPlayPresenter.this);

                    // Video mode starts with close and play hidden, so the page can only be closed
                    // after the video ends or is skipped.
                    closeButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    playingView.setVisibility(View.VISIBLE);
                }

                // Installed in both image and video modes: it dismisses the dialog, reports a
                // close with type 1, and notifies the interaction listener only when one is set.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        adPage.dialog.dismiss();
                        AdReportManager.reportAdClose(adTemplate, 1, (JSONObject) null);
                        if (adPage.adInteractionListener != null) {
                            adPage.adInteractionListener.onAdClosed();
                        }
                    }
                });
            }
        };
    }

    @Override
    public final void onClick(View v) {
        // The second argument is true only for the two download buttons; the third is always true.
        adPage.handleClick(v, v == downloadButton || v == appDownloadButton, true);
    }
}
