package net.caltano.openid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * Alipay login. The result goes, on the main thread, to the activity that started it when that
 * activity is an {@link OpenIdCallback}: the user id and auth code, both null on failure.
 */
public final class OpenIdManager {
    private static OpenIdManager instance;

    public static synchronized OpenIdManager getInstance() {
        if (instance == null) {
            instance = new OpenIdManager();
        }
        return instance;
    }

    public void login(final Activity activity) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final String authInfo = "apiname=com.alipay.account.auth&app_name=" + activity.getPackageName()
                + "&target_id=" + System.currentTimeMillis();
        // The auth call blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                String userId = null;
                String authCode = null;
                if ("9000".equals(result.get("resultStatus"))) {
                    for (String pair : result.get("result").split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0 && pair.startsWith("user_id")) {
                            userId = pair.substring(eq + 1);
                        } else if (eq > 0 && pair.startsWith("auth_code")) {
                            authCode = pair.substring(eq + 1);
                        }
                    }
                }
                final String openId = userId;
                final String token = authCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof OpenIdCallback) {
                            ((OpenIdCallback) activity).onOpenIdResult("alipay", openId, token);
                        }
                    }
                });
            }
        }).start();
    }
}
