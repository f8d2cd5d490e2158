package net.caltano.openid;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The QQ SDK's listener for a login started with {@code tencent.qqAuth.login(activity, scope, this)}:
 * passes the openid and access token on to {@link #callback}, both null on failure.
 */
public final class QqLoginListener implements IUiListener {
    public static QqLoginListener instance;

    public OpenIdCallback callback;
    public Tencent tencent;

    public QqLoginListener(Activity activity, String appId) {
        tencent = new Tencent(appId, activity.getApplicationContext());
    }

    @Override
    public void onComplete(Object response) {
        String openId = null;
        String token = null;
        if (response instanceof JSONObject && ((JSONObject) response).optInt("ret", -1) == 0) {
            JSONObject json = (JSONObject) response;
            openId = json.optString("openid", null);
            token = json.optString("access_token", null);
        }
        if (callback != null) {
            callback.onOpenIdResult("qq", openId, token);
        }
    }

    @Override
    public void onError(UiError error) {
        if (callback != null) {
            callback.onOpenIdResult("qq", null, null);
        }
    }
}
