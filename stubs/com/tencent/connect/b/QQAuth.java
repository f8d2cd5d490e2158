/* Stand-in for the QQ open SDK's auth (com.tencent.connect.b.QQAuth): login(activity, scope,
 * listener) logs in and answers, posted to the main thread, with an openid for this app on this
 * device and a fresh access token; with no activity, or one that is finishing, it answers onError. */
package com.tencent.connect.b;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class QQAuth {
    private static final long EXPIRES_IN = 7776000L;

    private final String appId;
    private final Context context;

    public QQAuth(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public void login(Activity activity, final String scope, final IUiListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (activity == null || activity.isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-1, "no activity to log in from"));
                }
            });
            return;
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", md5Hex(appId + ":" + deviceId()).toUpperCase());
            response.put("access_token", md5Hex(UUID.randomUUID().toString()).toUpperCase());
            response.put("expires_in", EXPIRES_IN);
            response.put("scope", scope);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    /**
     * ANDROID_ID, or a random id kept in this SDK's preferences when the device gives none.
     */
    private String deviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("tencent_open_sdk", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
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
