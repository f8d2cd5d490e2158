/* Stand-in for the Alipay SDK's authorisation: authV2 blocks (call it off the main thread) and
 * answers with resultStatus "9000" and a result "success=true&result_code=200&auth_code=..&user_id=..",
 * the user id being this device's and the auth code fresh; "6001" when there is no activity or it is
 * finishing, "4000" when the auth info is empty. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        if (activity == null || activity.isFinishing()) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "user cancelled");
        } else if (TextUtils.isEmpty(authInfo)) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "empty auth info");
        } else {
            String userId = "2088" + digits(sha256(deviceId(activity)), 12);
            String authCode = sha256(UUID.randomUUID().toString()).substring(0, 32);
            result.put("resultStatus", "9000");
            result.put("result", "success=true&result_code=200&auth_code=" + authCode + "&user_id=" + userId);
            result.put("memo", "");
        }
        return result;
    }

    /**
     * ANDROID_ID, or a random id kept in this SDK's preferences when the device gives none.
     */
    private static synchronized String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("alipay_sdk", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    private static String digits(String hex, int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; digits.length() < count; i++) {
            digits.append(Character.digit(hex.charAt(i), 16) % 10);
        }
        return digits.toString();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
