/*
 * Represents one ad delivered as JSON: annotated setters fill the creative fields and append
 * tracking URLs for each event (show, click, open, download, install, active, play). show() and
 * click() request the matching URL lists over HTTP. A click opens a deep link, resolves and then
 * downloads, downloads an app, or opens a plain URL. As a touch listener it records the last down
 * and up coordinates, which replaceClickPosition writes into URL macros before each request.
 * ApiCpaAdDownload calls back onDownloaded, onInstall and onInstalled to report the rest of the
 * download flow.
 */
package com.dorvalio.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.http.HttpRequest;
import com.http.callback.HttpResponse;
import com.http.callback.ResponseCallback;
import com.kwad.sdk.R;
import com.dorvalio.sdk.IAdInfo;

import java.util.ArrayList;
import java.util.List;

import net.caltano.stats.AppInfo;
import net.caltano.stats.Logger;
import net.caltano.ui.BaseActivity;
import net.caltano.util.IntentUtil;
import net.caltano.util.ViewHelper;
import net.caltano.json.JsonProperty;

import org.json.JSONObject;

public class ApiAdInfo extends IAdInfo implements View.OnTouchListener {
    private boolean mIsOnDownloading = false;
    private boolean mIsGdtClick = false;
    private boolean mCookieEnabled = true;
    private String mAppName;
    private String mDeepLink;
    private String mTargetUrl;
    private String mSdkBrand;
    /**
     * Each list keeps every value passed to its add method, in order; duplicates are kept and each
     * one is requested.
     */
    private List<String> mOnShowUrls = new ArrayList<>();
    private List<String> mOnClickUrls = new ArrayList<>();
    private List<String> mOnOpenUrls = new ArrayList<>();
    private List<String> mOnDownloadUrls = new ArrayList<>();
    private List<String> mOnDownloadedUrls = new ArrayList<>();
    private List<String> mOnInstallUrls = new ArrayList<>();
    private List<String> mOnInstalledUrls = new ArrayList<>();
    private List<String> mOnActiveUrls = new ArrayList<>();
    private List<String> mOnPlayUrls = new ArrayList<>();
    private List<String> mOnEndPlayUrls = new ArrayList<>();
    /**
     * Ad size used by the relative click macros until show() replaces it with the view's measured
     * size.
     */
    private int mWidth = 1080, mHeight = 1920;
    private static final String TAG = "ApiAdInfo";
    /**
     * -999 means no touch has been recorded yet; the value is written into the macros unchanged,
     * as -999.
     */
    private float mLastUpX = -999, mLastUpY = -999;
    private float mLastDownX = -999, mLastDownY = -999;
    private float mScreenLastUpX = -999, mScreenLastUpY = -999;
    private float mScreenLastDownX = -999, mScreenLastDownY = -999;

    public ApiAdInfo() {
        this.mAdLogo = R.drawable.ic_logo_ad_def;
    }

    @JsonProperty("url")
    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    @JsonProperty("app_name")
    public void setAppName(String name) {
        mAppName = name;
    }

    @JsonProperty("pkg")
    public void setPkgName(String pkg) {
        mPkgName = pkg;
    }

    @Override
    @JsonProperty("brand")
    public void setSdkBrand(String brand) {
        // Only the first non-empty brand is kept; once mBrand has text, later calls are ignored.
        if (TextUtils.isEmpty(this.mBrand)) {
            this.mBrand = brand;
        }
    }

    @JsonProperty("cookie")
    public void setCookeEnabled(boolean enabled) {
        mCookieEnabled = enabled;
    }

    @JsonProperty("isApp")
    public void setIsApp(boolean isApp) {
        mIsApp = isApp;
    }

    @JsonProperty("icon")
    public void setIconUrl(String icon) {
        mIconUrl = icon;
    }

    @JsonProperty("img")
    public void setImgUrl(String img) {
        mImgUrl = img;
    }

    @JsonProperty("video_url")
    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        mTitle = title;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        mDesc = desc;
    }

    @JsonProperty("source")
    public void setSource(String source) {
        mSource = source;
    }

    @JsonProperty("deeplink")
    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    @JsonProperty("gdt_click")
    public void setIsGdtClick(boolean gdtClick) {
        mIsGdtClick = gdtClick;
    }

    @JsonProperty("show")
    public void addOnShowUrl(String url) {
        this.mOnShowUrls.add(url);
    }

    @JsonProperty("click")
    public void addOnClickUrl(String url) {
        this.mOnClickUrls.add(url);
    }

    @JsonProperty("open")
    public void addOnOpenUrl(String url) {
        this.mOnOpenUrls.add(url);
    }

    @JsonProperty("start_download")
    public void addOnDownload(String url) {
        this.mOnDownloadUrls.add(url);
    }

    @JsonProperty("end_download")
    public void addOnDownloaded(String url) {
        this.mOnDownloadedUrls.add(url);
    }

    @JsonProperty("start_install")
    public void addOnInstall(String url) {
        this.mOnInstallUrls.add(url);
    }

    @JsonProperty("end_install")
    public void addOnInstalled(String url) {
        this.mOnInstalledUrls.add(url);
    }

    @JsonProperty("active")
    public void addOnActive(String url) {
        this.mOnActiveUrls.add(url);
    }

    @JsonProperty("start_play")
    public void addOnPlay(String url) {
        this.mOnPlayUrls.add(url);
    }

    @JsonProperty("end_play")
    public void addOnEndPlay(String url) {
        this.mOnEndPlayUrls.add(url);
    }

    /**
     * Requests each URL after macro substitution and sets the user agent before each request; an
     * empty list sends nothing.
     */
    private void sendStatData(Context context, List<String> urls) {
        if (!urls.isEmpty()) {
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                ResponseCallback.setAgent(AppInfo.getUserAgent(context));
                new HttpRequest(context).request(replaceClickPosition(url), String.class, new ResponseCallback());
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // An ad without a target URL counts as empty even if its other fields are set.
        return super.isEmpty() || TextUtils.isEmpty(mTargetUrl);
    }

    public String getBrand() {
        return mBrand;
    }

    public void setDownloadStatus(boolean isDownload) {
        this.mIsOnDownloading = isDownload;
    }

    @Override
    public String getUrl() {
        return mTargetUrl;
    }

    @Override
    public void click(View v) {
        Context context = v.getContext();
        // Click tracking fires only while mClicked is false, but the ad is still opened on every
        // click.
        if (!mClicked) {
            sendStatData(context, mOnClickUrls);
        }
        openAds(context);
        super.click(v);
    }

    /**
     * Order matters: a deep link is used if IntentUtil.startParsedUri succeeds; otherwise the
     * mIsGdtClick flag is checked, then the app flag, and last a plain URL open. Any exception is
     * logged and kept from reaching the caller.
     */
    public void openAds(Context context) {
        try {
            if (!TextUtils.isEmpty(mDeepLink) && IntentUtil.startParsedUri(context, mDeepLink)) {
                deeplink(context);
            } else if (mIsGdtClick) {
                gdtDownload(context);
            } else if (isApp()) {
                download(context);
            } else {
                open();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Writes the macro-filled deep link back into the field, then reports the open URLs only if
     * the URI opened; returns false when there is no link or it fails to open.
     */
    private boolean deeplink(Context context) {
        if (!TextUtils.isEmpty(mDeepLink)) {
            mDeepLink = replaceClickPosition(mDeepLink);
            if (IntentUtil.openUriForPackage(context, mDeepLink, null)) {
                sendStatData(context, mOnOpenUrls);
                return true;
            }
        }
        return false;
    }

    /**
     * There are three cases. If active URLs exist and the package launches, the app is already
     * installed, so only active is reported. On the first request, the start-download URLs fire
     * and the download begins. On later requests, it tries to install an already-downloaded file.
     */
    private void download(Context context) {
        if (!mOnActiveUrls.isEmpty() && IntentUtil.launchPackage(context, mPkgName)) {
            sendStatData(context, mOnActiveUrls);
        } else if (!mIsOnDownloading) {
            mIsOnDownloading = true;
            sendStatData(context, mOnDownloadUrls);
            // The macros are filled in here with this click's touch position, before the URL is
            // handed to the downloader.
            mTargetUrl = replaceClickPosition(mTargetUrl);
            ApiCpaAdDownload.install(context, this);
            BaseActivity.showToast("");
        } else if (!ApiCpaAdDownload.installIfDownloaded(context, this)) {
            BaseActivity.showToast("");
        }
    }

    private void gdtDownload(final Context context) {
        ResponseCallback.setAgent(AppInfo.getUserAgent(context));
        // Expects JSON holding a data object. Its dstlink becomes the download URL, and its
        // clickid is written into the download and install tracking URLs. Clearing mIsGdtClick
        // sends later clicks straight to download. A response without data does nothing.
        new HttpRequest(context).request(replaceClickPosition(mTargetUrl), JSONObject.class, new ResponseCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, HttpResponse resp) {
                if (obj == null || !obj.has("data")) {
                } else {
                    try {
                        JSONObject data = obj.getJSONObject("data");
                        mTargetUrl = data.getString("dstlink");
                        String gdtClickUrl = data.getString("clickid");
                        replaceClickId(mOnDownloadUrls, gdtClickUrl);
                        replaceClickId(mOnDownloadedUrls, gdtClickUrl);
                        replaceClickId(mOnInstallUrls, gdtClickUrl);
                        replaceClickId(mOnInstalledUrls, gdtClickUrl);
                        mIsGdtClick = false;
                        download(context);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
        });
    }

    /**
     * Rewrites the list in place; with clickid "abc", a URL ending "id=__CLICK_ID__" becomes
     * "id=abc".
     */
    private void replaceClickId(List<String> urls, String clickId) {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            url = url.replace("__CLICK_ID__", clickId);
            urls.set(i, url);
        }
    }

    /**
     * Coordinates are truncated to ints. Relative macros scale to 0–1000 of the view size: a down
     * at x=540 in a 1080-wide view gives 540/1080*1000 = 500. Braces are stripped last, so an
     * unknown "{foo}" becomes "foo". The url must be non-null.
     */
    private String replaceClickPosition(String url) {
        if (url.contains("{dev_time}")) {
            url = url.replace("{dev_time}", "" + System.currentTimeMillis());
        }
        if (url.contains("__CLICK_")) {
            url = url.replace("__CLICK_DOWN_X__", "" + (int) mLastDownX)
                    .replace("__CLICK_DOWN_Y__", "" + (int) mLastDownY)
                    .replace("__CLICK_UP_X__", "" + (int) mLastUpX)
                    .replace("__CLICK_UP_Y__", "" + (int) mLastUpY);
        }
        if (url.contains("__SCREEN_CLICK_")) {
            url = url.replace("__SCREEN_CLICK_DOWN_X__", "" + (int) mScreenLastDownX)
                    .replace("__SCREEN_CLICK_DOWN_Y__", "" + (int) mScreenLastDownY)
                    .replace("__SCREEN_CLICK_UP_X__", "" + (int) mScreenLastUpX)
                    .replace("__SCREEN_CLICK_UP_Y__", "" + (int) mScreenLastUpY);
        }
        if (url.contains("__RE_CLICK_")) {
            url = url.replace("__RE_CLICK_DOWN_X__", "" + (int) (mLastDownX / mWidth * 1000))
                    .replace("__RE_CLICK_DOWN_Y__", "" + (int) (mLastDownY / mHeight * 1000))
                    .replace("__RE_CLICK_UP_X__", "" + (int) (mLastUpX / mWidth * 1000))
                    .replace("__RE_CLICK_UP_Y__", "" + (int) (mLastUpY / mHeight * 1000));
        }
        if (url.contains("{") || url.contains("}")) {
            url = url.replace("{", "").replace("}", "");
        }
        return url;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getX/getY are relative to the touched view, while getRawX/getRawY are screen
        // coordinates; these feed the plain and screen macros respectively.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastDownX = event.getX();
            mLastDownY = event.getY();
            mScreenLastDownX = event.getRawX();
            mScreenLastDownY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mLastUpX = event.getX();
            mLastUpY = event.getY();
            mScreenLastUpX = event.getRawX();
            mScreenLastUpY = event.getRawY();
        }
        // Returns false so the touch is not consumed and the view's normal click handling still
        // runs.
        return false;
    }

    private void open() {
        // Opens a macro-filled copy of the URL; the stored target URL itself is left unchanged.
        BaseActivity.openUri(replaceClickPosition(mTargetUrl), "");
    }

    public void onInstall(Context context) {
        sendStatData(context, mOnInstallUrls);
    }

    public void onDownloaded(Context context) {
        sendStatData(context, mOnDownloadedUrls);
    }

    /**
     * Reports installed, opens the deep link or else launches the package, then reports active
     * whether or not the launch worked.
     */
    public void onInstalled(Context context) {
        sendStatData(context, mOnInstalledUrls);
        if (!deeplink(context)) {
            IntentUtil.launchPackage(context, mPkgName);
        }
        sendStatData(context, mOnActiveUrls);
    }

    public void onPlay(Context context) {
        sendStatData(context, mOnPlayUrls);
    }

    public void onPlayEnd(Context context) {
        sendStatData(context, mOnEndPlayUrls);
    }

    @Override
    public void show(View v) {
        // The size is measured on every call, even repeated ones, so relative macros use the
        // latest view size.
        mWidth = ViewHelper.getViewWidth(v);
        mHeight = ViewHelper.getViewHeight(v);
        // Show tracking fires only before the first show, because super.show sets the flag after
        // this check.
        if (!hasShow()) {
            sendStatData(v.getContext(), mOnShowUrls);
        }
        super.show(v);
    }

}
