package com.dorvalio.sdk.kuaishou;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.dorvalio.sdk.ISplashSdk;

public class SplashSdk extends ISplashSdk
    implements KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener {
  private Activity mActivity;
  private ViewGroup mContainer;
  private long mShowDuration;
  private CountDownTimer mTimer;

  /**
   * The splash activity passes the app title, the slot's confirm type, the SDK app id and the
   * splash position id, in that order, after the activity.
   */
  @Override public void init(Activity activity, String appName, String confirmType, String appId,
    String posId, ViewGroup container, View skipView) {
    mActivity = activity;
    mContainer = container;
    InitSdk.init(activity, appName, confirmType, appId);
    KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();
    KsAdSDK.getLoadManager().loadSplashScreenAd(scene, this);
  }

  @Override public void onError(int code, String msg) {
    mSplashListener.onError(msg);
  }

  @Override public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
    if (mActivity.isFinishing()) {
      return;
    }
    mShowDuration = ad.getShowDuration();
    mContainer.removeAllViews();
    mContainer.addView(ad.getView(mActivity, this), ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override public void onAdShowStart() {
    mSplashListener.onPresent();
    mTimer = new CountDownTimer(mShowDuration, 1000) {
      @Override public void onTick(long millisUntilFinished) {
        mSplashListener.onTick(millisUntilFinished);
      }

      @Override public void onFinish() {
      }
    }.start();
  }

  @Override public void onAdShowEnd() {
    stopTimer();
    mSplashListener.onDismiss();
  }

  @Override public void onAdClicked() {
    stopTimer();
    mSplashListener.onClick();
  }

  private void stopTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }
}
