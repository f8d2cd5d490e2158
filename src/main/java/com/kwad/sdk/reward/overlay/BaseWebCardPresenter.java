/*
 * Builds a web card overlay for the reward video page once the page is ready, or falls back to
 * native UI. tryShowCard assembles a CardEnvironment from the shared reward context and constructs
 * bridge handlers whose listeners send card events to the video controller, the action bar, the
 * activity and AdReportManager. It then reads the cached script file and adds a provider-made view
 * to the subclass's container. A false result (missing reward info, or any failure while reading
 * the script) makes onPageReady call the subclass's showFallback. Subclasses supply the script
 * file name, container id, card size and fallback. playPosition is written by the play listener
 * and read when the reward dialog is confirmed.
 */
package com.kwad.sdk.reward.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.kwad.sdk.common.AudioFocusManager;
import com.kwad.sdk.common.ScreenUtils;
import com.kwad.sdk.component.ResourceCache;
import com.kwad.sdk.component.ServiceLocator;
import com.kwad.sdk.component.ViewProvider;
import com.kwad.sdk.contentalliance.detail.video.VideoPlayListener;
import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.core.crash.ExceptionReporter;
import com.kwad.sdk.core.download.apk.ApkDownloadHelper;
import com.kwad.sdk.core.download.apk.ApkDownloadHelper.ApkDownloadCallback;
import com.kwad.sdk.core.download.apk.ApkDownloadController;
import com.kwad.sdk.core.io.util.IoUtils;
import com.kwad.sdk.core.log.KsLogger;
import com.kwad.sdk.core.report.AdEventReporter;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoChecker;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.webview.CardEnvironment;
import com.kwad.sdk.core.webview.bridge.ClickHandler;
import com.kwad.sdk.core.webview.bridge.CloseHandler;
import com.kwad.sdk.core.webview.bridge.ExitAdapter;
import com.kwad.sdk.core.webview.bridge.PlayAdapter;
import com.kwad.sdk.core.webview.bridge.PlayStateNotifier;
import com.kwad.sdk.core.webview.bridge.ReplayHandler;
import com.kwad.sdk.core.webview.bridge.ReportAdapter;
import com.kwad.sdk.core.webview.bridge.RewardGate;
import com.kwad.sdk.core.webview.bridge.SoundConfig;
import com.kwad.sdk.core.webview.bridge.SoundToggle;
import com.kwad.sdk.core.webview.bridge.model.ClickState;
import com.kwad.sdk.core.webview.bridge.model.GateState;
import com.kwad.sdk.core.webview.bridge.model.PlayState;
import com.kwad.sdk.core.webview.bridge.model.SoundState;
import com.kwad.sdk.core.webview.handler.CardSizer;
import com.kwad.sdk.core.webview.handler.CardStateHelper;
import com.kwad.sdk.core.webview.handler.WebCardBinder;
import com.kwad.sdk.core.webview.handler.WebCardHider;
import com.kwad.sdk.core.webview.handler.WebCardInset;
import com.kwad.sdk.core.webview.handler.WebCardLayout;
import com.kwad.sdk.core.webview.handler.WebCardRenderer;
import com.kwad.sdk.core.webview.handler.WebCardScroller;
import com.kwad.sdk.core.webview.handler.WebPageLoader;
import com.kwad.sdk.reward.RewardDialog;
import com.kwad.sdk.reward.RewardPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseWebCardPresenter extends RewardPresenter {
    /**
     * Last playback position in milliseconds, updated on each onPlayProgress; the dialog confirm
     * handler turns it into whole seconds for its report.
     */
    long playPosition;

    @Override
    protected void onPageReady() {
        // The base ready handling runs first, then exactly one of web card or fallback is chosen.
        super.onPageReady();
        // Only a false result reaches the fallback; a true result leaves whatever tryShowCard
        // built in place.
        if (!tryShowCard()) {
            showFallback();
        }
    }

    /**
     * Wires the web card bridge and adds the cached script view; returns false when the
     * native fallback has to be shown instead.
     */
    private boolean tryShowCard() {
        // Without reward info nothing is built, and the subclass fallback is shown.
        if (getRewardInfo() == null) {
            return false;
        }
        // The container id comes from the subclass; the cast requires that view to be a
        // FrameLayout, and it receives the card view at the end.
        FrameLayout webContainer = (FrameLayout) this.context.container.findViewById(getJsViewId());
        // When no ResourceCache is registered the whole block is skipped and the method still
        // returns true, so no fallback is shown.
        ResourceCache cache = ServiceLocator.get(ResourceCache.class);
        if (cache != null) {
            getActivityContext();
            String cacheDir = cache.getCacheDir();
            // The script file lives in the cache directory under the subclass's file name, such as
            // ksad-video-bottom-card.js.
            File cacheFile = new File(cacheDir, getJsFileName());
            getRewardInfo();
            ViewProvider viewProvider = cache.getViewProvider();
            // One download controller is shared by the page loader and the binder, so both act on
            // the same ad download.
            ApkDownloadController downloadHelper = new ApkDownloadController(this.context.adInfo);
            CardEnvironment env = new CardEnvironment();
            env.adInfo = this.context.adInfo;
            // Orientation is encoded as 0 for landscape and 1 for portrait.
            env.orientation = ScreenUtils.isLandscape(this.context.activity) ? 0 : 1;
            env.container = this.context.container;
            env.webContainer = webContainer;
            env.errorListener = null;
            new WebPageLoader(env, downloadHelper, new WebPageLoader.Listener() {
                @Override
                public final void onWebPageLoaded(WebPageLoader.Result result) {
                }
            });
            new WebCardRenderer(env);
            new WebCardScroller(env);
            // Size requests from the card go to applySize, which fills the given Size object in
            // place with dp values.
            new CardSizer(env).listener = new CardSizer.Listener() {
                @Override
                public final void onSizeChanged(CardSizer.Size size) {
                    BaseWebCardPresenter.this.applySize(size);
                }
            };
            new CardStateHelper(env, new CardStateHelper.Listener() {
                @Override
                public final void onCardStateChanged(CardStateHelper.State state) {
                }
            });
            new WebCardInset(new WebCardInset.Listener() {
                @Override
                public final void onInsetChanged(int i) {
                }
            });
            new WebCardBinder(env, downloadHelper);
            new WebCardHider(new WebCardHider.Callback() {
                @Override
                public final void onWebCardHide() {
                    System.out.println("handleWebCardHide");
                    // Hides the subclass container; 8 is View.GONE.
                    BaseWebCardPresenter.this.context.container.findViewById(BaseWebCardPresenter.this.getJsViewId()).setVisibility(8);
                }
            });
            new WebCardLayout(env);
            // A single PlayState is mutated and resent on every event, so a field an event does
            // not set keeps its last value; for example, onPlayStart leaves countdown as it was.
            final PlayStateNotifier playStateNotifier = new PlayStateNotifier();
            final PlayState playState = new PlayState();
            this.context.controller.setPlayListener(new VideoPlayListener() {
                @Override
                public final void onPlayStart() {
                    playState.buffering = false;
                    playState.ended = false;
                    playStateNotifier.send(playState);
                }

                @Override
                public final void onBufferingStart(int what, int extra) {
                    playState.buffering = true;
                    playState.ended = false;
                    playStateNotifier.send(playState);
                }

                @Override
                public final void onPlayProgress(long total, long position) {
                    // Stored for the reward dialog's play-time report.
                    BaseWebCardPresenter.this.playPosition = position;
                    playState.buffering = false;
                    playState.ended = false;
                    // Elapsed seconds rounded up: position 12300 ms gives ceil(12.3) = 13, and
                    // 12000 ms gives 12.
                    playState.countdown = (int) Math.ceil(((float) position) / 1000.0f);
                    playStateNotifier.send(playState);
                }

                @Override
                public final void onBufferingEnd() {
                }

                @Override
                public final void onPlayEnd() {
                    playState.buffering = false;
                    playState.ended = true;
                    // At the end, countdown is set with the same rounding from the ad's video
                    // duration, for example 30000 gives 30.
                    playState.countdown = (int) Math.ceil(((float) AdInfoChecker.getVideoDuration(AdInfoHelper.toAdInfo(env.adInfo))) / 1000.0f);
                    playStateNotifier.send(playState);
                }

                @Override
                public final void onPlayReset() {
                    playState.buffering = false;
                    playState.ended = false;
                    // A reset zeroes the countdown along with both flags.
                    playState.countdown = 0;
                    playStateNotifier.send(playState);
                }

                @Override
                public final void onPlayResume() {
                    playState.buffering = false;
                    playState.ended = false;
                    playStateNotifier.send(playState);
                }

                @Override
                public final void onVideoPrepared() {
                }

                @Override
                public final void onVideoSeeked() {
                }

                @Override
                public final void onVideoDestroyed() {
                }
            });
            new RewardGate().listener = new RewardGate.Listener() {
                @Override
                public final void onGateChecked(GateState gateState) {
                    // With showDialog set, the user is asked to confirm before leaving; otherwise
                    // the reward flow ends right away.
                    if (gateState.showDialog) {
                        AdInfo adInfo = AdInfoHelper.toAdInfo(BaseWebCardPresenter.this.context.adInfo);
                        // The video info duration is scaled by 1000 so it compares in the same
                        // unit as watchSeconds * 1000 below.
                        long duration = AdInfoChecker.getVideoInfo(adInfo).duration * 1000;
                        int watchSeconds = adInfo.adBaseInfo.watchSeconds;
                        // The default text asks for the whole video; it is replaced only when a
                        // shorter watch time applies.
                        String content = "观看完整视频即可获取奖励";
                        // Seconds-based text needs a positive watchSeconds, no watch-all
                        // requirement, and a video longer than that time: watchSeconds 15 with a
                        // 30 s video gives 30000 > 15000 and the 15 s message, while a 10 s video
                        // keeps the default.
                        if (watchSeconds > 0 && !AdInfoChecker.isWatchAllRequired(adInfo)) {
                            // The 1000L literal makes the multiplication long, so a large
                            // watchSeconds cannot overflow int.
                            if (duration > watchSeconds * 1000L) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("观看视频");
                                sb.append(watchSeconds);
                                sb.append("s即可获取奖励");
                                content = sb.toString();
                            }
                        }
                        RewardDialog.show(BaseWebCardPresenter.this.context.activity, content, new RewardDialog.Listener() {
                            @Override
                            public final void onDialogShow() {
                                // Playback is paused while the dialog is up and resumed only on
                                // cancel.
                                BaseWebCardPresenter.this.context.controller.pausePlay();
                                AdReportManager.reportDialogShow(BaseWebCardPresenter.this.context.adInfo, BaseWebCardPresenter.this.context.reportParam);
                            }

                            @Override
                            public final void onDialogCancel() {
                                BaseWebCardPresenter.this.context.controller.resumePlay();
                                AdReportManager.reportDialogCancel(BaseWebCardPresenter.this.context.adInfo, BaseWebCardPresenter.this.context.reportParam);
                            }

                            @Override
                            public final void onDialogConfirm() {
                                // The activity is finished only when the config allows auto close
                                // and the context's autoClose flag is set; in every other case the
                                // reward flow is ended instead.
                                if (AdConfigCenter.isAutoCloseEnabled(adInfo, BaseWebCardPresenter.this.getActivityContext()) && BaseWebCardPresenter.this.context.autoClose) {
                                    Activity activity = BaseWebCardPresenter.this.context.activity;
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                } else {
                                    BaseWebCardPresenter.this.context.controller.endRewardFlow();
                                }
                                // Sent after either branch with code 5 and the played time
                                // truncated to seconds, for example 12300 ms gives 12.
                                AdReportManager.reportPlayTime(BaseWebCardPresenter.this.context.adInfo, 5, (int) (BaseWebCardPresenter.this.playPosition / 1000));
                            }
                        });
                    } else {
                        BaseWebCardPresenter.this.context.controller.endRewardFlow();
                    }
                }
            };
            new SoundToggle().listener = new SoundToggle.Listener() {
                @Override
                public final void onSoundToggled(SoundState soundState) {
                    // The video sound is set to the opposite of the card's muted flag.
                    BaseWebCardPresenter.this.context.controller.setSoundEnabled(!soundState.muted, true);
                }
            };
            SoundConfig soundConfig = new SoundConfig();
            SoundState soundState = new SoundState();
            // Initial mute state, in order of precedence: lost audio focus mutes, then the video
            // config's sound setting decides, and with no config the card starts unmuted; every
            // branch applies the state.
            if (AudioFocusManager.getInstance(getActivityContext()).focusLost) {
                soundState.muted = true;
                soundConfig.apply(soundState);
            } else if (this.context.videoConfig != null) {
                soundState.muted = !this.context.videoConfig.isVideoSoundEnable();
                soundConfig.apply(soundState);
            } else {
                soundState.muted = false;
                soundConfig.apply(soundState);
            }
            new ClickHandler().listener = new ClickHandler.Listener() {
                @Override
                public final void onClick(final ClickState clickState) {
                    // The click first goes through the download helper; after it is handled, a
                    // landing-page click reports code 39 and stops, and any other click reports
                    // code 40 with touch coordinates and shows the end card.
                    ApkDownloadHelper.handleAdClick(BaseWebCardPresenter.this.context.activity, BaseWebCardPresenter.this.context.adInfo, new ApkDownloadCallback() {
                        @Override
                        public final void onHandled() {
                            if (clickState.landingPage) {
                                AdReportManager.reportTouchAction(BaseWebCardPresenter.this.context.adInfo, 39, BaseWebCardPresenter.this.context.container.getTouchCoords(), BaseWebCardPresenter.this.context.reportParam);
                                return;
                            }
                            AdReportManager.reportTouchAction(BaseWebCardPresenter.this.context.adInfo, 40, BaseWebCardPresenter.this.context.container.getTouchCoords(), BaseWebCardPresenter.this.context.reportParam);
                            BaseWebCardPresenter.this.context.actionBar.showEndCard();
                        }
                    }, BaseWebCardPresenter.this.context.downloadHelper, false);
                }
            };
            new CloseHandler().listener = new CloseHandler.Listener() {
                @Override
                public final void onClose() {
                    // Close uses the same click handling, then reports code 41 and shows the end
                    // card.
                    ApkDownloadHelper.handleAdClick(BaseWebCardPresenter.this.context.activity, BaseWebCardPresenter.this.context.adInfo, new ApkDownloadCallback() {
                        @Override
                        public final void onHandled() {
                            AdReportManager.reportTouchAction(BaseWebCardPresenter.this.context.adInfo, 41, BaseWebCardPresenter.this.context.container.getTouchCoords(), BaseWebCardPresenter.this.context.reportParam);
                            BaseWebCardPresenter.this.context.actionBar.showEndCard();
                        }
                    }, BaseWebCardPresenter.this.context.downloadHelper, false);
                }
            };
            new ReplayHandler().listener = new ReplayHandler.Listener() {
                @Override
                public final void onReplay() {
                    // Replay from the card resets the action bar.
                    BaseWebCardPresenter.this.context.actionBar.reset();
                }
            };
            new PlayAdapter() {
                @Override
                public final void onEvent() {
                    super.onEvent();
                    // Reports action 18 after the adapter's own handling.
                    AdReportManager.reportAction(BaseWebCardPresenter.this.context.adInfo, 18, BaseWebCardPresenter.this.context.reportParam);
                }
            };
            new ExitAdapter() {
                @Override
                public final void onEvent() {
                    super.onEvent();
                    // Exit resets and hides the action bar before finishing the activity, if there
                    // is one.
                    BaseWebCardPresenter.this.context.actionBar.reset();
                    BaseWebCardPresenter.this.context.actionBar.hide();
                    Activity activity = BaseWebCardPresenter.this.context.activity;
                    if (activity != null) {
                        activity.finish();
                    }
                }
            };
            new ReportAdapter() {
                @Override
                public final void onEvent() {
                    super.onEvent();
                    // Reports action 17 after the adapter's own handling.
                    AdReportManager.reportAction(BaseWebCardPresenter.this.context.adInfo, 17, BaseWebCardPresenter.this.context.reportParam);
                }
            };
            InputStream in = null;
            try {
                in = new FileInputStream(cacheFile);
                // The card view is added only when the script file reads to a non-null result; a
                // null read adds no view but still counts as success.
                if (IoUtils.readStream(in) != null) {
                    View cardView = viewProvider.createView();
                    // -1 is MATCH_PARENT, so the card fills its container in both directions.
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    webContainer.addView(cardView);
                }
            } catch (Throwable th) {
                // Any failure while opening or reading the script, or creating or adding the view,
                // is reported with the cache version and file name and returns false, which leads
                // to the fallback.
                AdEventReporter.reportLoadError(this.context.adInfo, "1.0", cache.getVersion(), getJsFileName(), th.getMessage());
                ExceptionReporter.report(th);
                KsLogger.printException(th);
                return false;
            } finally {
                // Runs on both the success and failure paths, so the stream is closed even when
                // false is returned.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached on success and also when no ResourceCache exists.
        return true;
    }

    /**
     * Called when the card asks for its size; implementations write the width and height in dp
     * into size.
     */
    protected abstract void applySize(CardSizer.Size size);

    /**
     * File name of the cached script, resolved against the cache directory.
     */
    protected abstract String getJsFileName();

    /**
     * Id of the FrameLayout under the context container that hosts the card view.
     */
    protected abstract int getJsViewId();

    /**
     * Called when tryShowCard returns false, to show the native UI in place of the card.
     */
    protected abstract void showFallback();
}
