/*
 * Base for a splash ad provider: subclasses implement init with the activity, container and skip
 * view and report through mSplashListener, while the brand is only stored for callers.
 */
package com.dorvalio.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class ISplashSdk {

    public ISplashListener mSplashListener;
    private String mBrand;

    public void setSplashListener(ISplashListener listener){
        mSplashListener = listener;
    }

    public abstract void init(Activity activity, String appName, String confirmType, String appId, String posId, ViewGroup container, View skipView);

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public String getBrand() {
        return mBrand;
    }
}
