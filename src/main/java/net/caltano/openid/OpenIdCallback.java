package net.caltano.openid;

public interface OpenIdCallback {
    /**
     * A null openId and token mean the login failed or was cancelled.
     */
    void onOpenIdResult(String method, String openId, String token);
}
