/*
 * Ends the reward ad once the advertised app is installed. While bound, a receiver listens for
 * package-added broadcasts, takes the package name from the package: URI and posts it through a
 * WeakHandler as message 242. handleMessage compares it with the ad's app package; on a match it
 * calls onReplay, releases the player and finishes the reward context. onBind creates the handler
 * before registering the receiver, because onReceive posts through it.
 */
package com.kwad.sdk.reward.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.kwad.sdk.common.WeakHandler;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.video.RewardVideoPlayer;

public final class RewardPackageInstallPresenter extends RewardPresenter implements WeakHandler.WeakHandlerCallback {
    Handler handler;
    private AdInfo adInfo;
    private RewardVideoPlayer playbackPresenter;
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // For a package: URI the scheme-specific part is the package name. Any other action,
            // or missing data, gives null and nothing is posted.
            String schemeSpecificPart = (TextUtils.equals("android.intent.action.PACKAGE_ADDED", intent.getAction()) && intent.getData() != null) ? intent.getData().getSchemeSpecificPart() : null;
            if (!TextUtils.isEmpty(schemeSpecificPart)) {
                Message message = handler.obtainMessage(242);
                message.obj = schemeSpecificPart;
                message.sendToTarget();
            }
        }
    };

    @Override
    public final void handleMessage(Message message) {
        // Installs of other apps are ignored. obj is compared with equals, so a null app package
        // name never matches.
        if (message.what == 242 && message.obj != null && message.obj.equals(adInfo.adBaseInfo.appPackageName)) {
            if (rewardContext.playListener != null) {
                rewardContext.playListener.onReplay();
            }
            playbackPresenter.release();
            rewardContext.finish();
        }
    }

    @Override
    protected final void onUnbind() {
        super.onUnbind();
        // Unregisters only when an activity exists; onBind registers on it without that check.
        if (rewardContext.activity != null) {
            rewardContext.activity.unregisterReceiver(packageReceiver);
        }
    }

    @Override
    protected final void onBind() {
        super.onBind();
        adInfo = AdInfoHelper.getAdInfo(rewardContext.adTemplate);
        playbackPresenter = rewardContext.playbackPresenter;
        handler = new WeakHandler(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addDataScheme("package");
        rewardContext.activity.registerReceiver(packageReceiver, intentFilter);
    }
}
