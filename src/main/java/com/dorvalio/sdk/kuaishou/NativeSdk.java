/*
 * Follows the same flow as ExpressSdk, but for native ads. init stores the slot id and runs
 * InitSdk. loadAd builds a scene for count ads and calls loadNativeAd. Each loaded ad is wrapped
 * in NativeAdInfo, tagged with mBrand and passed to the listener.
 */
package com.dorvalio.sdk.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.dorvalio.sdk.IAdSdk;

import java.util.List;

public class NativeSdk extends IAdSdk implements KsLoadManager.NativeAdListener {
  private Context mContext;
  private String mConfirmType;
  private String mAdId;

  @Override public void init(Context context, String confirmType, String appId, String adId) {
    mContext = context.getApplicationContext();
    mConfirmType = confirmType;
    mAdId = adId;
    InitSdk.init(context, mAppName, confirmType, appId);
  }

  @Override public void loadAd(int count) {
    // mAdId is parsed as a long, so a non-numeric id, or null before init, throws
    // NumberFormatException.
    KsScene scene = new KsScene.Builder(Long.parseLong(mAdId)).adNum(count)
      .build();
    KsAdSDK.getLoadManager().loadNativeAd(scene, this);
  }

  @Override public void onError(int code, String msg) {
    // Unlike onNativeAdLoad, this does not check the listener for null.
    mNativeAdListener.onAdError(msg);
  }

  @Override public void onNativeAdLoad(List<KsNativeAd> list) {
    if (mNativeAdListener != null) {
      for (int i = 0; i < list.size(); i++) {
        NativeAdInfo info = new NativeAdInfo(list.get(i));
        info.setSdkBrand(mBrand);
        mNativeAdListener.onAdLoaded(info);
      }
    }
  }
}
