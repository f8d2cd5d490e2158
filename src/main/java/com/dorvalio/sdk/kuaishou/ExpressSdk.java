/*
 * Loads template feed ads through KsAdSDK and hands each one, wrapped as ExpressAdInfo, to the
 * listener. init stores the slot id and initialises the SDK through InitSdk. loadAd must follow
 * init because it parses the stored id. Results come back through the FeedAdListener methods on
 * this object.
 */
package com.dorvalio.sdk.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.dorvalio.sdk.IAdSdk;

import java.util.List;

public class ExpressSdk extends IAdSdk implements KsLoadManager.FeedAdListener {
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
    // mAdId must be a decimal long; a non-numeric or null id throws NumberFormatException here.
    KsScene scene = new KsScene.Builder(Long.parseLong(mAdId)).adNum(count).build();
    KsAdSDK.getLoadManager().loadConfigFeedAd(scene, this);

  }

  @Override public void onError(int code, String msg) {
    // Unlike onFeedAdLoad, this does not check the listener for null.
    mNativeAdListener.onAdError(msg);
  }

  @Override public void onFeedAdLoad(List<KsFeedAd> list) {
    if (null != mNativeAdListener) {
      // Each ad is tagged with mBrand before delivery; the whole batch is skipped when no listener
      // is set.
      for (int i = 0; i < list.size(); i++) {
        ExpressAdInfo info = new ExpressAdInfo(list.get(i), mContext);
        info.setSdkBrand(mBrand);
        mNativeAdListener.onAdLoaded(info);
      }
    }
  }
}
