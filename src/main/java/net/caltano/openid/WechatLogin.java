package net.caltano.openid;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WechatLogin {
    public static WechatLogin instance;

    /**
     * Receives the result of each share that asks for one; null drops it.
     */
    public LoginCallback callback;

    private final IWXAPI api;

    private WechatLogin(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
    }

    public static WechatLogin getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new WechatLogin(context, appId);
        }
        return instance;
    }

    public void login(final LoginCallback loginCallback) {
        sendAuth(new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                if (resp.errCode == BaseResp.ERR_OK) {
                    loginCallback.onLoginResult("wechat", resp.openId, ((SendAuth.Resp) resp).code);
                } else {
                    loginCallback.onLoginResult("wechat", null, null);
                }
            }
        });
    }

    public void login(final OpenIdCallback openIdCallback) {
        sendAuth(new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                if (resp.errCode == BaseResp.ERR_OK) {
                    openIdCallback.onOpenIdResult("wechat", resp.openId, ((SendAuth.Resp) resp).code);
                } else {
                    openIdCallback.onOpenIdResult("wechat", null, null);
                }
            }
        });
    }

    private void sendAuth(IWXAPIEventHandler handler) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        api.sendReq(req, handler);
    }

    /**
     * Shares the image to the scene; with withResult the outcome goes to {@link #callback}.
     */
    public void share(Bitmap bitmap, int scene, boolean withResult) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.image = new WXImageObject(bitmap);
        req.scene = scene;
        api.sendReq(req, withResult ? new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                if (callback != null) {
                    callback.onLoginResult(resp.errCode == BaseResp.ERR_OK);
                }
            }
        } : null);
    }
}
