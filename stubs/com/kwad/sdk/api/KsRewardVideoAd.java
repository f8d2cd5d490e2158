/* Stand-in for the ad service's reward video: showing it reports play start, play end, reward and
 * page close, in that order, posted to the main thread. It plays nothing. */
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {
    static final int ERROR_NO_ACTIVITY = 1;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private final int ecpm;
    private RewardAdInteractionListener listener;

    /**
     * The price (in cents per thousand) follows from the slot id and the ad's place in the answer.
     */
    KsRewardVideoAd(long posId, int index) {
        ecpm = 100 + (int) ((posId + index) % 900);
    }

    public int getECPM() {
        return ecpm;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * With no activity, or one that is finishing, it reports onVideoPlayError instead.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        final RewardAdInteractionListener target = listener;
        if (target == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            KsLoadManager.post(new Runnable() {
                @Override
                public void run() {
                    target.onVideoPlayError(ERROR_NO_ACTIVITY, 0);
                }
            });
            return;
        }
        KsLoadManager.post(new Runnable() {
            @Override
            public void run() {
                target.onVideoPlayStart();
            }
        });
        KsLoadManager.post(new Runnable() {
            @Override
            public void run() {
                target.onVideoPlayEnd();
            }
        });
        KsLoadManager.post(new Runnable() {
            @Override
            public void run() {
                target.onRewardVerify();
            }
        });
        KsLoadManager.post(new Runnable() {
            @Override
            public void run() {
                target.onPageDismiss();
            }
        });
    }
}
