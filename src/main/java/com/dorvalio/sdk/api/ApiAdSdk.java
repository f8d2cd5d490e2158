/*
 * Requests ads from an HTTP ad endpoint whose URL is built from the type string, and turns the
 * JSON reply into ad objects for the listener. init must run before loadAd. It builds the HTTP
 * client and JSON binder, then a parameter map seeded from a device-info map kept on the shared
 * AdConfig. That map is filled only once per AdConfig instance, while geo and net are refreshed on
 * every init. loadAd adds the count, passes the map to CRC.sign, sets request options and sends
 * it. The callback binds the JSON onto this object, so the "ads" key reaches addAdInfo, then saves
 * any response cookies.
 */
package com.dorvalio.sdk.api;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.a.b.AjaxStatus;
import com.softmgr.net.DnsFallbackCallback;
import com.softmgr.net.HttpClient;
import com.dorvalio.sdk.IAdSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltano.ads.conf.AdConfig;
import net.caltano.check.CRC;
import net.caltano.conf.AppConfig;
import net.caltano.json.JsonProperty;
import net.caltano.json.JsonPropertyBinder;
import net.caltano.stats.AppInfo;
import net.caltano.stats.GeoLocator;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * 接口对接的广告
 */
public class ApiAdSdk extends IAdSdk {
  private static final String TAG = "ApiAdSdk";
  private String mType;
  private String mUrl;
  private Map<String, String> mParams;
  private HttpClient mAQuery;
  private JsonPropertyBinder mJsonFactory;
  private AdConfig mAdConfig;
  /**
   * Runs when the request finishes. If json is null nothing is bound, but cookies are still read
   * from status and saved against the url, so status must be non-null here.
   */
  private DnsFallbackCallback<JSONObject> mAdCallback = new DnsFallbackCallback<JSONObject>() {
    @Override
    public void callback(String url, JSONObject json, AjaxStatus status) {
      super.callback(url, json, status);
      if (null != json) {
        mJsonFactory.bindJson(json, ApiAdSdk.this);
      }
      List<Cookie> cookies = status.getCookies();
      mAdConfig.saveCookies(cookies, url);
    }
  };

  public ApiAdSdk(String type) {
    this.mType = type;
    // The URL is fixed at construction, and mType is also stamped as the brand on every ad that
    // addAdInfo delivers.
    this.mUrl = String.format(AppConfig.adxUrlFormat, type);
  }

  /**
   * Target of the "ads" key when the binder maps a reply onto this object. Ads that arrive while
   * no listener is set, and null ads, are dropped rather than kept for later.
   */
  @JsonProperty("ads")
  public void addAdInfo(ApiAdInfo ad) {
    if (null != mNativeAdListener && null != ad) {
      ad.setBrand(mType);
      mNativeAdListener.onAdLoaded(ad);
    }
  }

  @Override public void init(Context context, String confirmType, String appId, String adId) {
    mAQuery = new HttpClient(context.getApplicationContext());
    mAdConfig = AdConfig.getInstance(context);
    mJsonFactory = new JsonPropertyBinder();

    //预加载基础请求数据
    if (mAdConfig.overrides == null) {
      mAdConfig.overrides = new HashMap<>();
      Map<String, String> overrides = mAdConfig.overrides;
      Context configContext = mAdConfig.context;
      overrides.put("uid", AppInfo.getUid());
      overrides.put("app_ver", Integer.toString(AppInfo.versionCode));
      overrides.put("channel", AppInfo.channel);
      overrides.put("android_id", AppInfo.getAndroidId(configContext));
      overrides.put("did", AppInfo.getDeviceId());
      overrides.put("imei", AppInfo.getImei());
      overrides.put("imsi", AppInfo.imsi);
      overrides.put("sim", AppInfo.getSim());
      overrides.put("ppi", "" + AppInfo.getPpi(configContext));
      overrides.put("phone", AppInfo.phoneNumber);
      overrides.put("language", AppInfo.getLanguage());
      // 保存首次获取的 mac, 之后作为 _mac 一并上报
      String savedMac = (String) mAdConfig.getValue("mac");
      if (TextUtils.isEmpty(savedMac)) {
        String currentMac = AppInfo.getMacAddress();
        mAdConfig.setValue("mac", (Object) currentMac);
        overrides.put("mac", currentMac);
        overrides.put("_mac", currentMac);
      } else {
        overrides.put("_mac", savedMac);
        overrides.put("mac", AppInfo.getMacAddress());
      }
      overrides.put("screen", AppInfo.getScreenSize(configContext));
      overrides.put("ua", AppInfo.getUserAgent(configContext));
      overrides.put("brand", Build.BRAND);
      overrides.put("model", Build.MODEL);
      overrides.put("board", Build.BOARD);
      overrides.put("hw", Build.HARDWARE);
      overrides.put("device", Build.DEVICE);
      overrides.put("display", Build.DISPLAY);
      overrides.put("os_ver", "" + Build.VERSION.SDK_INT);
      overrides.put("os", Build.VERSION.RELEASE);
      ActivityManager activityManager = (ActivityManager) configContext.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      // The "rom" key gets a memory figure from ActivityManager: totalMem on SDK_INT 16 and above,
      // availMem below that.
      overrides.put("rom", "" + (Build.VERSION.SDK_INT >= 16 ? memoryInfo.totalMem : memoryInfo.availMem));
      StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
      long blockSize = fs.getBlockSize();
      // Data-partition size as block count times block size; blockSize is a long, so the product
      // is computed in long, e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without int
      // overflow.
      overrides.put("ram", "" + fs.getBlockCount() * blockSize);
    }
    // Location and network type can change, so they are written into the shared map on every init
    // instead of being cached with the rest.
    mAdConfig.overrides.put("geo", GeoLocator.getLocation(mAdConfig.context));
    mAdConfig.overrides.put("net", AppInfo.getNetworkType(mAdConfig.context));
    //请求参数
    mParams = new HashMap<>(mAdConfig.overrides);
    mParams.put("app_id", appId);
    //广告类型
    mParams.put("ad_id", adId);
  }

  @Override public void loadAd(int count) {
    // mParams is reused across calls, so count overwrites the previous value, and CRC.sign is
    // handed the map only after count is set.
    mParams.put("count", Integer.toString(count));
    CRC.sign(mAQuery.getContext(), mParams);
    // 请求数据
    DnsFallbackCallback.setAgent(AppInfo.getUserAgent(mAQuery.getContext()));
    // These setters are called on the class, so they change options for every DnsFallbackCallback
    // user, not just this request.
    DnsFallbackCallback.setReuseHttpClient(true);
    DnsFallbackCallback.setGZip(true);
    // 是否自动重定向跳转
    mAdCallback.redirect(false);
    mAQuery.requestChecked(mUrl, mParams, JSONObject.class, mAdCallback);
  }
}
