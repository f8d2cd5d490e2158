/* Stand-in for the ad service's entry point: init with an app id, then the load manager that serves
 * ads for numeric slots. */
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();
    static SdkConfig config;

    /**
     * Returns false, and leaves the service uninitialised, when the config has no app id.
     */
    public static boolean init(Context context, SdkConfig sdkConfig) {
        if (context == null || sdkConfig == null || TextUtils.isEmpty(sdkConfig.appId)) {
            return false;
        }
        config = sdkConfig;
        return true;
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
