/*
 * Drives rewarded-video playback for one slot, using an AdLoader of type "reward" and a Handler
 * that calls back into this object. playVideo starts a request. tryShow picks a brand from the
 * daily level, then either reloads or polls and shows an ad. Load results arrive through
 * onLoadFinished and ad events through the IRewardAdInfo callbacks. The flags showing, rewarded,
 * requesting and retryCount are shared by these paths. grantReward pays the listener at most once
 * per controller and bumps today's counter, which moves later requests to higher levels.
 */
package net.caltano.ads.conf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorvalio.sdk.IRewardAdInfo;

import net.caltano.ui.BaseActivity;
import net.caltano.util.TimeUtils;

/**
 * 激励广告控制器
 */
public final class RewardAdController implements Handler.Callback, IRewardAdInfo.OnRewardListener, AdLoader.AdListener {
    private final String slotName;
    public AdLoader adLoader;
    private Context appContext;
    public IRewardAdInfo rewardAd;
    /**
     * Gives a 2 s grace period in tryShow, during which the ad counts as available.
     */
    private long lastRequestTime;
    private RewardCallback listener;
    public Handler handler;
    public boolean showing = false;
    public boolean rewarded = false;
    public boolean removed = false;
    /**
     * Suppresses repeated "requesting" toasts; only playVideo clears it.
     */
    public boolean requesting;
    /**
     * Reloads made for the current request; reset by requestAd and capped at 2 by tryShow and
     * handleMessage.
     */
    public int retryCount = 0;
    /**
     * Zero means no recent show. It is checked against 3 s in playVideo and 15 s in
     * resetAfterClose.
     */
    private long lastShowTime;

    public interface RewardCallback {
        void onReward();
    }

    public interface RewardClickListener extends RewardCallback {
        void onClick();
    }

    /**
     * Keeps only the application context. Preloading starts at once unless preload_enabled is
     * false.
     */
    public RewardAdController(Context context, RewardCallback listener, String slotName) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.slotName = slotName;
        handler = new Handler(this);
        adLoader = AdLoader.create(appContext, "reward", this.slotName);
        if (AdConfig.getInstance(appContext).getBoolean("preload_enabled", true)) {
            adLoader.load();
        }
    }

    /**
     * Shows the first brand of the group chosen by today's level, clamped to the last group. A
     * request made within the last 2 s also counts as available. Reloading is capped at two tries
     * per requestAd. A load callback for a different brand does not trigger a reload.
     */
    private void tryShow(String loadedBrand) {
        if (!showing) {
            AdLoader loader = adLoader;
            int level = loader.adConfig.getLevelIndex(loader.type);
            // Example: level 1 with a single slot group uses group 0.
            if (level >= loader.slots.length) level = loader.slots.length - 1;
            String brand = loader.slots[level][0];
            boolean available = adLoader.hasAd(brand) || TimeUtils.isWithin(lastRequestTime, 2000);

            if (!available) {
                if (retryCount < 2 && (loadedBrand == null || brand.equals(loadedBrand))) {
                    retryCount++;
                    adLoader.load();
                }
            } else {
                rewardAd = (IRewardAdInfo) adLoader.pollAd(true);
                if (rewardAd != null) {
                    IRewardAdInfo ad = rewardAd;
                    if (ad != null) {
                        if (!showing) {
                            showing = true;
                            // Stops the poll loop now that an ad is on screen.
                            handler.removeMessages(0);
                            lastShowTime = System.currentTimeMillis();

                            ad.setOnRewardListener(this);
                            ad.show(new View(appContext));

                            BaseActivity.showToast("正在加载视频…");
                        }
                    }
                }
            }
        } else {
            // While an ad is showing, pending request and poll messages are dropped.
            handler.removeMessages(1);
            handler.removeMessages(0);
        }
    }

    // what 1: request again, what 0: poll until an ad can be shown or the reloads are used up
    @Override
    public final boolean handleMessage(Message msg) {
        // Once an ad is showing or the reward is paid, all messages are ignored. Returning false
        // lets the Handler also run its own handleMessage.
        if (!showing && !rewarded) {
            if (msg.what == 1) {
                requestAd();
            }
            if (msg.what == 0) {
                if (!requesting) {
                    BaseActivity.showToast("正在请求视频…");
                }

                // Polling reschedules every 1.5 s while fewer than two reloads have been made.
                if (retryCount < 2) {
                    handler.sendEmptyMessageDelayed(0, 1500);
                }

                tryShow(null);
            }
        }
        return false;
    }

    @Override
    public final void onClick() {
        if (listener instanceof RewardClickListener) {
            ((RewardClickListener) listener).onClick();
        }
        // A click is paid like completion.
        grantReward();
    }

    @Override
    public final void onClose() {
        resetAfterClose();
    }

    @Override
    public final void onComplete() {
        grantReward();
    }

    @Override
    public final void onRemove() {
        // A removed ad is never paid on close.
        removed = true;
    }

    @Override
    public final void onReward() {
        grantReward();
    }

    @Override
    public final void onShow() {
        showing = true;
    }

    /**
     * With no listener nothing happens and rewarded stays false. An exception from the listener
     * skips the counter increment, but the reward still counts as paid.
     */
    private void grantReward() {
        if (!rewarded) {
            if (listener != null) {
                rewarded = true;
                try {
                    listener.onReward();
                    adLoader.adConfig.resetIfNewDay();
                    adLoader.adConfig.put("today_show." + adLoader.type,
                            adLoader.adConfig.getInt("today_show." + adLoader.type, 0) + 1);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Replaces any pending messages with a single poll 2 s later, then starts a fresh attempt with
     * retryCount reset to 0.
     */
    private void requestAd() {
        if (!requesting) {
            BaseActivity.showToast("正在请求视频…");
        }
        requesting = true;

        // Load results then arrive through onLoadFinished.
        adLoader.addListener(this);

        lastRequestTime = System.currentTimeMillis();
        handler.removeMessages(1);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 2000);

        if (rewarded) {
            grantReward();
        } else {
            if (!showing) {
                showing = false;
                retryCount = 0;
                tryShow(null);
            }
        }
    }

    public final void playVideo() {
        requesting = false;
        // A show that began within the last 3 s is treated as not showing, so the new request is
        // not blocked.
        if (showing && TimeUtils.isWithin(lastShowTime, 3000)) {
            showing = false;
        }
        requestAd();
    }

    @Override
    public final void onLoadFinished(String brand, boolean isSuccess) {
        // A controller that has paid is done (its screen makes a new one): it no longer takes the
        // ads its slot's loader loads.
        if (!rewarded) {
            tryShow(brand);
        }
    }

    public final void resetAfterClose() {
        // Example: shown at t and closed at t+10 s with neither the removed nor the rewarded flag
        // set, the close pays. Closed at t+20 s it pays nothing, and lastShowTime is cleared.
        if (removed || rewarded || lastShowTime <= 0 || !TimeUtils.isWithin(lastShowTime, 15000)) {
            lastShowTime = 0;
        } else {
            grantReward();
        }
        showing = false;
    }
}
