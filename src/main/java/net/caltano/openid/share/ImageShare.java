package net.caltano.openid.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import net.caltano.conf.AppConfig;
import net.caltano.openid.WechatLogin;

/**
 * Shares an image to WeChat moments (timeline) or a chat (session). The plain calls report the
 * outcome to {@code WechatLogin.instance.callback}; the ByAgent calls report nothing, their caller
 * records the share at once.
 */
public final class ImageShare {

    public static void shareTimeline(Context context, Bitmap bitmap) {
        share(context, bitmap, SendMessageToWX.Req.WXSceneTimeline, true);
    }

    public static void shareSession(Context context, Bitmap bitmap) {
        share(context, bitmap, SendMessageToWX.Req.WXSceneSession, true);
    }

    public static void shareTimelineByAgent(Context context, Bitmap bitmap) {
        share(context, bitmap, SendMessageToWX.Req.WXSceneTimeline, false);
    }

    public static void shareSessionByAgent(Context context, Bitmap bitmap) {
        share(context, bitmap, SendMessageToWX.Req.WXSceneSession, false);
    }

    private static void share(Context context, Bitmap bitmap, int scene, boolean withResult) {
        WechatLogin.getInstance(context, AppConfig.wxAppId).share(bitmap, scene, withResult);
    }
}
