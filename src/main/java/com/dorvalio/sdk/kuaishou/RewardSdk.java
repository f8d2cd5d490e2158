/*
 * Loads reward video ads for the stored slot and hands each one, wrapped in RewardADInfo and
 * tagged with mBrand, to the listener. init keeps only the slot id and runs InitSdk. loadAd
 * ignores its count, because the scene sets no ad number and the SDK's own setting applies.
 */
package com.dorvalio.sdk.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.dorvalio.sdk.IAdInfo;
import com.dorvalio.sdk.IAdSdk;

import java.util.List;

public class RewardSdk extends IAdSdk implements KsLoadManager.RewardVideoAdListener {
  private String mAdId;

  @Override public void init(Context context, String confirmType, String appId, String adId) {
    mAdId = adId;
    InitSdk.init(context, mAppName, confirmType, appId);
  }

  @Override public void loadAd(int count) {
    // count is unused here: no adNum is set on the scene, and a non-numeric id throws
    // NumberFormatException.
    KsScene scene = new KsScene.Builder(Long.parseLong(mAdId)).build();
    KsAdSDK.getLoadManager().loadRewardVideoAd(scene, this);
  }

  @Override public void onError(int code, String msg) {
    // Unlike onRewardVideoAdLoad, this does not check the listener for null.
    mNativeAdListener.onAdError(msg);
  }

  /**
   * Left empty, so the reported number of ads is not acted on.
   */
  @Override public void onRequestResult(int adNumber) {

  }

  @Override public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
    // Unlike the other loaders, this checks each item, skipping null ads and re-checking the
    // listener per entry.
    for (int i = 0; i < list.size(); i++) {
      KsRewardVideoAd ad = list.get(i);
      if (null != mNativeAdListener && null != ad) {
        IAdInfo info = new RewardADInfo(ad);
        info.setSdkBrand(mBrand);
        mNativeAdListener.onAdLoaded(info);
      }
    }
  }
}
