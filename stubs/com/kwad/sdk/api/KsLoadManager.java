/* Stand-in for the ad service's load manager: a request for a numeric slot is answered on the main
 * thread with as many ads as it asks for, each made from the slot id and its place in the answer.
 * Before KsAdSDK.init, or for a slot id that is not positive, it answers onError. */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    static final int ERROR_NOT_INIT = 40001;
    static final int ERROR_BAD_SLOT = 40002;

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    KsLoadManager() {
    }

    public void loadConfigFeedAd(final KsScene scene, final FeedAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                int error = check(scene);
                if (error != 0) {
                    listener.onError(error, message(error, scene));
                    return;
                }
                List<KsFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsFeedAd(scene.posId, i));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadNativeAd(final KsScene scene, final NativeAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                int error = check(scene);
                if (error != 0) {
                    listener.onError(error, message(error, scene));
                    return;
                }
                List<KsNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsNativeAd(scene.posId, i));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                int error = check(scene);
                if (error != 0) {
                    listener.onError(error, message(error, scene));
                    return;
                }
                List<KsRewardVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < scene.adNum; i++) {
                    ads.add(new KsRewardVideoAd(scene.posId, i));
                }
                listener.onRequestResult(ads.size());
                listener.onRewardVideoAdLoad(ads);
            }
        });
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                int error = check(scene);
                if (error != 0) {
                    listener.onError(error, message(error, scene));
                    return;
                }
                listener.onSplashScreenAdLoad(new KsSplashScreenAd(scene.posId));
            }
        });
    }

    private static int check(KsScene scene) {
        if (KsAdSDK.config == null) {
            return ERROR_NOT_INIT;
        }
        if (scene.posId <= 0) {
            return ERROR_BAD_SLOT;
        }
        return 0;
    }

    private static String message(int error, KsScene scene) {
        return error == ERROR_NOT_INIT ? "sdk not init" : "invalid posId " + scene.posId;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
