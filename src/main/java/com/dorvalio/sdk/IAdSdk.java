/*
 * Base for a native ad provider. Subclasses implement init with the app and ad ids, may override
 * loadAd, and report results through mNativeAdListener. The class stores app info and the
 * requested ad size, which defaults to 286 by 225. A static weak reference holds the current
 * Activity for all providers, and getUid and getChannel forward to the stats AppInfo.
 */
package com.dorvalio.sdk;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class IAdSdk {
    public static boolean sSkipEnabled = false;
    public static boolean sDebug = false;
    public String mBrand;
    protected String mPkgName;
    public String mAppName;
    /**
     * Weak, so holding it does not keep a finished Activity alive; getActivity can return null
     * once the Activity is collected.
     */
    private static WeakReference<Activity> mCurrentActivity;

    private int mWidth = 286;
    private int mHeight = 225;

    public static void setActivity(Activity activity) {
        if (activity != null) {
            mCurrentActivity = new WeakReference<>(activity);
        } else {
            mCurrentActivity = null;
        }
    }

    public static Activity getActivity() {
        return mCurrentActivity != null ? mCurrentActivity.get() : null;
    }

    public IAdListener mNativeAdListener;

    public abstract void init(Context context, String confirmType, String appId, String adId);

    /**
     * Does nothing by default; providers that load ads on request override it.
     */
    public void loadAd(int count) {

    }

    public void setAppInfo(String pkgName, String appName, String brand) {
        mPkgName = pkgName;
        mAppName = appName;
        mBrand = brand;
    }

    protected int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    protected int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setNativeAdListener(IAdListener listener) {
        mNativeAdListener = listener;
    }

    public static String getUid() {
        return net.caltano.stats.AppInfo.getUid();
    }

    public static String getChannel() {
        return net.caltano.stats.AppInfo.getChannel();
    }

}
