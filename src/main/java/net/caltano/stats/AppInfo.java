package net.caltano.stats;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

import net.caltano.base.MainApplication;
import net.caltano.conf.AppConfig;
import net.caltano.conf.user.UserContext;
import net.caltano.util.UrlHashUtil;

/**
 * Identity of the app, the user and the device.
 */
public final class AppInfo {

    /**
     * The signed-in user's id, set by {@code UserInfo.setUid}.
     */
    public static String userId;

    private static String imei;
    private static String oaid;

    public static String getUid() {
        return userId;
    }

    public static String getChannel() {
        return AppConfig.channel;
    }

    public static int getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo() {
        Context context = MainApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device id: the IMEI, read once the phone permission is granted (see {@link #loadDeviceId}).
     */
    public static String getDeviceId() {
        return imei;
    }

    public static String getImei() {
        return imei;
    }

    /**
     * The advertising id; no provider of it is in the app, so it stays empty.
     */
    public static String getOaid() {
        return oaid;
    }

    /**
     * Reads the device ids that the granted permissions allow.
     */
    public static void loadDeviceId(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = Build.VERSION.SDK_INT >= 26 ? telephony.getImei() : telephony.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                imei = id;
            }
        } catch (SecurityException e) {
            Logger.error(e);
        }
    }

    /**
     * A hash of the build fields, the same on every start of the same device.
     */
    public static String getHardwareId() {
        return UrlHashUtil.hash(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }

    /**
     * The common request parameters as a query string, for the pages of the server.
     */
    public static String getCommonQuery() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : UserContext.obtainInstance(MainApplication.getInstance())
                .getCommonParams().entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.getKey()).append('=').append(encode(param.getValue(), "utf-8"));
        }
        return query.toString();
    }

    public static String encode(String value, String charset) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, charset);
        } catch (Exception e) {
            return value;
        }
    }
}
