/*
 * Wraps one loaded feed ad and supplies the SDK-rendered view as the ad layout, holding only the
 * application context.
 */
package com.dorvalio.sdk.kuaishou;

import android.content.Context;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsFeedAd;
import com.dorvalio.sdk.IAdInfo;

public class ExpressAdInfo extends IAdInfo {
  private Context mContext;
  private KsFeedAd mAdInfo;

  public ExpressAdInfo(KsFeedAd info, Context context) {
    this.mAdInfo = info;
    this.mContext = context.getApplicationContext();
  }

  @Override
  public ViewGroup getAdLayout() {
    // Asks the feed ad for its view on every call; the cast requires getFeedView to return a
    // ViewGroup.
    return (ViewGroup)mAdInfo.getFeedView(mContext);
  }
}
