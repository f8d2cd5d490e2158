/*
 * Holds one loaded ad's creative data (image, icon, video, text, package, brand) and tracks its
 * lifecycle. show() stamps the show time and marks the ad shown once. onShow and onClick log
 * events through Logger under the ad's brand, and timeout() decides expiry from the stamped time.
 * Subclasses override hooks such as click, show, isEmpty and getUrl. A static slot lets one
 * IAdPoints value be stored with setAdPoints and handed off once with popAdPoints.
 */
package com.dorvalio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.caltano.stats.Logger;

public abstract class IAdInfo {
    /**
     * Both timeouts are milliseconds added to the creation or show timestamp in timeout(); the
     * shorter one applies once the ad has been shown.
     */
    private static final long MIN_TIMEOUT = 3000;
    private static final long MAX_TIMEOUT = 324000000L;
    public String mImgUrl;
    public String mIconUrl;
    public String mVideoUrl;
    public String mTitle;
    public String mDesc;
    public String mSource;

    public String mPkgName;
    public String mBrand;
    public boolean mIsApp;
    /**
     * Set when the object is built and reset on the first show(), so it holds the load time before
     * showing and the show time after.
     */
    private long mCreateTime = System.currentTimeMillis();
    public boolean mClicked;
    public int mAdLogo = 0;
    private boolean mRemoved;
    private String mSpotId;
    protected boolean mHasShow = false;
    private OnAdClickListener mOnAdClickListener;

    public static interface OnAdClickListener {
        void onADClick(IAdInfo info);
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        mOnAdClickListener = listener;
    }

    /**
     * Static, so a single value is shared by every ad instance rather than stored per ad.
     */
    private static IAdPoints mAdPoints;

    public static void setAdPoints(IAdPoints points) {
        mAdPoints = points;
    }

    /**
     * Returns the stored value and clears the slot, so a second call returns null until
     * setAdPoints runs again.
     */
    public static IAdPoints popAdPoints() {
        IAdPoints points = mAdPoints;
        mAdPoints = null;
        return points;
    }

    public String getUrl() {
        return null;
    }

    public ViewGroup getAdLayout() {
        return null;
    }

    public boolean isVideo() {
        return false;
    }

    public void onShow() {
        Logger.event("show", getSdkBrand());
    }

    public void setSpotId(String id) {
        mSpotId = id;
    }

    public String getSpotId() {
        return mSpotId;
    }

    public void onClose() {

    }

    public void setSdkBrand(String brand) {
        mBrand = brand;
    }

    public final String getSdkBrand() {
        return mBrand;
    }

    private void setAdLogo(Context context) {
    }

    public boolean isClicked() {
        return mClicked;
    }

    public void onRemove() {
        mRemoved = true;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean removed() {
        return mRemoved;
    }

    public void onClick() {
        Logger.event("click", getSdkBrand());
    }

    public void click(View view) {
        onClick();
    }

    public int getAdLogo() {
        return mAdLogo;
    }

    public long getShowTime() {
        return mCreateTime;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * Example: an ad first shown at t=10000 expires once the clock passes 13000; an ad never shown
     * keeps the long window counted from its creation time.
     */
    public boolean timeout() {
        return (mCreateTime + (mHasShow ? MIN_TIMEOUT : MAX_TIMEOUT)) < System.currentTimeMillis();
    }

    public String getType() {
        return isApp() ? "" : "";
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isApp() {
        return mIsApp;
    }

    public String getPackageName() {
        return mPkgName;
    }

    public boolean hasShow() {
        return mHasShow;
    }

    /**
     * The mHasShow guard makes the timestamp reset, the removed-flag reset and the onShow log
     * happen only on the first call; later calls do nothing. The view must be non-null because its
     * context is read.
     */
    public void show(View view) {
        if (!mHasShow) {
            setAdLogo(view.getContext());
            mCreateTime = System.currentTimeMillis();
            mHasShow = true;
            mRemoved = false;
            onShow();
        }
    }

}
