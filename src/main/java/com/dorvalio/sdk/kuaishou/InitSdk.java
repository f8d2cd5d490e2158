package com.dorvalio.sdk.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

public class InitSdk {
  private static boolean sInited = false;

  /**
   * Initialises the SDK once; later calls do nothing until {@link #reset()}. A failed init (no app
   * id) is tried again on the next call. This SDK's init takes no confirm type.
   */
  public static void init(Context context, String appName, String confirmType, String appId) {
    if (sInited) {
      return;
    }
    SdkConfig config = new SdkConfig.Builder().appId(appId).appName(appName).build();
    sInited = KsAdSDK.init(context.getApplicationContext(), config);
  }

  public static void reset() {
    sInited = false;
  }
}
