package net.caltano.check;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Map;

import net.caltano.stats.AppInfo;

/**
 * Adds the device's description and ids to request parameters.
 */
public final class DeviceInfo {

    public static void fillDeviceInfo(Context context, Map<String, String> params) {
        params.put("model", Build.MODEL);
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("android_id", String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)));
        params.put("hid", AppInfo.getHardwareId());
        if (AppInfo.getImei() != null) {
            params.put("imei", AppInfo.getImei());
        }
        if (AppInfo.getOaid() != null) {
            params.put("oaid", AppInfo.getOaid());
        }
    }
}
