/*
 * Wraps one reward video ad and maps its playback callbacks onto the IRewardAdInfo lifecycle.
 * Start maps to show, end to complete, a verified reward to reward, dismiss to close, a click to
 * click, and a play error to removal. show registers this object as the listener, then plays the
 * ad in portrait with sound on the activity from IAdSdk.getActivity().
 */
package com.dorvalio.sdk.kuaishou;

import android.view.View;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.dorvalio.sdk.IAdSdk;
import com.dorvalio.sdk.IRewardAdInfo;

public class RewardADInfo extends IRewardAdInfo
    implements KsRewardVideoAd.RewardAdInteractionListener {
  private KsRewardVideoAd mRewardAd;

  public RewardADInfo(KsRewardVideoAd ad) {
    mSource = "快手";
    this.mRewardAd = ad;
  }

  /**
   * Reports the ECPM value straight from the SDK.
   */
  @Override public int getEcpm() {
    return mRewardAd.getECPM();
  }

  @Override public void onPageDismiss() {
    onClose();
  }

  @Override public void onVideoPlayError(int code, int extra) {
    onRemove();
  }

  @Override public void onVideoPlayEnd() {
    onComplete();
  }

  @Override public void onVideoPlayStart() {
    onShow();
  }

  @Override public void onRewardVerify() {
    onReward();
  }

  @Override public void onAdClicked() {
    onClick();
  }

  @Override public void show(View view) {
    super.show(view);
    // The listener is set just before playback, so the callbacks are tied to this object only once
    // show is called.
    mRewardAd.setRewardAdInteractionListener(this);
    KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(
      false).videoSoundEnable(true).build();
    mRewardAd.showRewardVideoAd(IAdSdk.getActivity(), config);
  }
}
