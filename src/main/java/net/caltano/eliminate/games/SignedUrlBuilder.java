/*
 * Builds the query appended to the game centre start URL. It holds device ids as URL-encoded JSON,
 * a fixed device type, the media id and the user id. A sign hash covers these plus a secret key.
 */
package net.caltano.eliminate.games;

import android.content.Context;
import android.text.TextUtils;

import net.caltano.conf.AppConfig;
import net.caltano.stats.AppInfo;
import net.caltano.util.UrlHashUtil;

import org.json.JSONObject;

public final class SignedUrlBuilder {
    /**
     * 获取带签名的URl
     */
    public static String buildSignedQuery(Context context) {
        String userId = AppConfig.appId + "_" + AppInfo.getUid();

        String deviceIds = "";
        try {
            JSONObject json = new JSONObject();
            json.put("1", AppInfo.getImei());
            json.put("6", AppInfo.getDeviceId());

            // The OAID entry is included only when an OAID is known.
            if (!TextUtils.isEmpty(AppInfo.getOaid())) {
                json.put("7", AppInfo.getOaid());
            }
            deviceIds = json.toString();

            deviceIds = AppInfo.encode(deviceIds, "utf-8");
        } catch (Exception e) {
            e.getMessage();
        }

        String query = "device_ids=" + deviceIds
                + "&device_type=2"
                + "&media_id=" + AppConfig.umengKey
                + "&user_id=" + userId;

        // The key enters the hash but is not sent. The hash covers the query exactly as built, so
        // changing parameter order or values changes the sign.
        query += "&sign=" + UrlHashUtil.hash(query + "&key=" + AppConfig.statKey);

        return query;
    }
}
