package net.caltano.openid;

/**
 * One callback for both WeChat results: a login ({@link WechatLogin#login(LoginCallback)}) and a share
 * through {@link WechatLogin#callback}. Each implementer overrides the one it waits for.
 */
public interface LoginCallback {
    /**
     * A null openid and code mean the login failed.
     */
    default void onLoginResult(String type, String openid, String code) {
    }

    default void onLoginResult(boolean success) {
    }
}
