/*
 * Sets up video playback for the interstitial page and fans play events out to the page. onCreate
 * looks up the containers and hides the video container. onBind reads the dialog, play config, ad
 * template and report points from the InterstitialPage caller context. It wraps the page's shared
 * player view in an InterstitialVideoPlayer controller and picks a play URL according to the
 * configured cache mode. When a URL is found, it configures the player and installs a callback
 * that reports play start, progress points, readiness and end. Each event is then forwarded to
 * every callback in the page's videoPlayCallbacks list, which is how InterstitialPlayPresenter
 * receives progress and end events.
 */
package com.kwad.sdk.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.kwad.sdk.R;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.contentalliance.detail.video.VideoPlayConfig;
import com.kwad.sdk.contentalliance.detail.video.VideoPlayStatListener;
import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.core.diskcache.manager.FileCacheManager;
import com.kwad.sdk.core.download.apk.ApkDownloadController;
import com.kwad.sdk.core.imageloader.ImageLoader;
import com.kwad.sdk.core.report.AdEventReporter;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.video.player.VideoPlayerBase;
import com.kwad.sdk.core.video.player.VideoPlayerView;
import com.kwad.sdk.core.videocache.proxy.VideoProxyCache;
import com.kwad.sdk.feed.widget.base.RatioFrameLayout;
import com.kwad.sdk.interstitial.widget.InterstitialVideoPlayer;
import com.kwad.sdk.mvp.BasePresenter;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class InterstitialVideoPresenter extends BasePresenter {

    // views
    private RatioFrameLayout container;
    private RatioFrameLayout videoContainer;
    private ImageView firstFrameView;
    private VideoPlayerView playerView;

    /**
     * The InterstitialPage taken from callerContext in onBind; the dialog, config, template,
     * player view and callback list are all read from it.
     */
    InterstitialPage pageCallback;
    private Dialog dialog;
    private KsAdVideoPlayConfig playConfig;
    private ApkDownloadController downloader;
    protected Context context;

    private boolean soundEnabled = false;

    AdTemplate adTemplate;

    protected AdInfo adInfo;
    /**
     * Play-progress report points compared against whole played seconds; an entry is removed once
     * it is reported, so each point fires at most once.
     */
    List<Integer> playProgressPoints;

    InterstitialVideoPlayer videoPlayer;

    @Override
    protected final void onCreate() {
        super.onCreate();

        container = (RatioFrameLayout) rootView.findViewById(R.id.ksad_container);
        videoContainer = (RatioFrameLayout) rootView.findViewById(R.id.ksad_video_container);
        firstFrameView = (ImageView) rootView.findViewById(R.id.ksad_video_first_frame_container);
        // INVISIBLE keeps the container's layout space while hiding it.
        videoContainer.setVisibility(View.INVISIBLE);
        context = getContext();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onBind() {
        super.onBind();

        pageCallback = (InterstitialPage) callerContext;
        dialog = pageCallback.dialog;
        playConfig = pageCallback.videoPlayConfig;
        adTemplate = pageCallback.adTemplate;
        adInfo = AdInfoHelper.getAdInfo(adTemplate);
        playProgressPoints = AdInfoChecker.getPlayedReportPoints(adInfo);

        playerView = pageCallback.videoPlayerView;
        // The same list object is stored as the view's tag, so removals made during progress
        // reporting apply to it as well.
        playerView.setTag(playProgressPoints);


        videoPlayer = new InterstitialVideoPlayer(context, adTemplate, playerView);
        videoPlayer.setDataFlowAutoStart(true);
        VideoPlayerBase playerController = videoPlayer;
        // Simple mode with the toolbar hidden, so the interstitial shows the bare video.
        playerController.simpleMode = true;
        playerController.toolbarView.setVisibility(View.GONE);
        downloader = pageCallback.apkDownloadHelper;
        soundEnabled = playConfig.isVideoSoundEnable();

        String firstFramePic = AdInfoChecker.getFirstFrame(adInfo).url;

        if (!TextUtils.isEmpty(firstFramePic)) {
            firstFrameView.setImageDrawable(null);
            ImageLoader.loadImage(firstFrameView, firstFramePic, adTemplate);
            firstFrameView.setVisibility(View.VISIBLE);
        } else {
            firstFrameView.setVisibility(View.GONE);
        }

        String videoPlayUrl;
        // Cache mode: a negative value plays only an existing local cached file, zero streams the
        // original URL, and a positive value streams through the proxy cache.
        int videoCacheConfig = AdConfigCenter.getVideoCacheMode();
        if (videoCacheConfig < 0) {
            File videoCache = FileCacheManager.getInstance().getCachedFile(AdInfoChecker.getVideoInfo(adInfo).url);

            if (videoCache != null && videoCache.exists()) {
                videoPlayUrl = videoCache.getAbsolutePath();
            } else {
                // With no cached file the URL stays null, the block below is skipped, and no
                // player is configured or added.
                videoPlayUrl = null;
            }
        } else if (videoCacheConfig == 0) {
            videoPlayUrl = AdInfoChecker.getVideoInfo(adInfo).url;
        } else {
            // play through the video proxy cache
            videoPlayUrl = VideoProxyCache.getInstance(context).getProxyUrl(AdInfoChecker.getVideoInfo(adInfo).url);
        }

        if (!TextUtils.isEmpty(videoPlayUrl)) {
            final VideoPlayConfig.VideoPlayParamsBuilder builder = new VideoPlayConfig.VideoPlayParamsBuilder();
            builder.videoUrl = videoPlayUrl;
            // Requires photoInfo and its baseInfo to be non-null, otherwise this line throws.
            builder.photoId = adTemplate.photoInfo.baseInfo.photoId;
            builder.contentType = adTemplate.contentType;
            builder.playStatListener = new VideoPlayStatListener(adTemplate, System.currentTimeMillis());

            VideoPlayConfig videoPlayConfig = builder.build();
            playerView.setVideoPlayConfig(videoPlayConfig);

            playerView.setVideoSoundEnable(soundEnabled);

            videoPlayer.setVideoPlayCallback(new VideoPlayerBase.VideoPlayCallback() {
                // One flag per callback instance, so play-ready is reported only the first time
                // onPlayReady fires.
                private boolean playStatReported = false;

                @Override
                public final void onPlayStart() {
                    AdReportManager.reportPlayStart(adTemplate);
                    if (pageCallback.adInteractionListener != null) {
                        pageCallback.adInteractionListener.onVideoPlayStart();
                    }

                    List<VideoPlayerBase.VideoPlayCallback> videoPlayCallbacks = pageCallback.videoPlayCallbacks;
                    for (VideoPlayerBase.VideoPlayCallback playCallback : videoPlayCallbacks) {
                        playCallback.onPlayStart();
                    }
                }

                @Override
                public final void onPlayProgress(long progress) {
                    // Rounds up to whole seconds: 4100 ms gives 4.1, which becomes 5.
                    int playedSeconds = (int) Math.ceil(progress / 1000.0f);

                    // report the first progress point that has been reached, once
                    if (playProgressPoints != null && !playProgressPoints.isEmpty()) {
                        // Only the first reached point is handled per tick, and the reported value
                        // is playedSeconds. With points [3, 5] and a jump to 6 s, point 3 is
                        // reported and removed now, and point 5 on the next tick.
                        for (Iterator<Integer> iterator = playProgressPoints.iterator(); iterator.hasNext(); ) {
                            int reportPoint = iterator.next();
                            if (playedSeconds >= reportPoint) {
                                AdReportManager.reportPlayProgress(adTemplate, playedSeconds, null);
                                iterator.remove();
                                break;
                            }
                        }
                    }

                    // Forwarding runs after this presenter's own reporting, on every tick, whether
                    // or not a point was reported.
                    List<VideoPlayerBase.VideoPlayCallback> videoPlayCallbacks = pageCallback.videoPlayCallbacks;
                    for (VideoPlayerBase.VideoPlayCallback playCallback : videoPlayCallbacks) {
                        playCallback.onPlayProgress(progress);
                    }
                }

                @Override
                public final void onPlayReady() {
                    if (!playStatReported) {
                        playStatReported = true;
                        AdEventReporter.reportVideoPlayReady(adTemplate, System.currentTimeMillis(), 0);
                    }

                    List<VideoPlayerBase.VideoPlayCallback> videoPlayCallbacks = pageCallback.videoPlayCallbacks;
                    for (VideoPlayerBase.VideoPlayCallback playCallback : videoPlayCallbacks) {
                        playCallback.onPlayReady();
                    }
                }

                @Override
                public final void onPlayEnd() {
                    // The player is marked as ended before the end report and the listener and
                    // page callbacks run.
                    videoPlayer.playEnded = true;
                    AdReportManager.reportPlayEnd(adTemplate);
                    if (pageCallback.adInteractionListener != null) {
                        pageCallback.adInteractionListener.onVideoPlayEnd();
                    }

                    List<VideoPlayerBase.VideoPlayCallback> videoPlayCallbacks = pageCallback.videoPlayCallbacks;
                    for (VideoPlayerBase.VideoPlayCallback playCallback : videoPlayCallbacks) {
                        playCallback.onPlayEnd();
                    }
                }
            });

            // The controller must be attached to the view before it is added, so playback events
            // from the view reach the callback above.
            playerView.setController(videoPlayer);

            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // use the default click handler to handle normal click
                    pageCallback.handleClick(v, false, true);
                }
            });

            // InterstitialPlayPresenter's page callback later detaches this view from its parent
            // before adding it to its own container.
            videoContainer.addView(playerView);
        }

    }

    @Override
    protected final void onUnbind() {
        super.onUnbind();
    }
}
