/*
 * Shows the invite poster with the user's picture, name, code and a QR code for the share link,
 * and offers several ways to share it. Image shares render posterView once into a cached bitmap.
 * When the user context has the share agent enabled, a share goes through the agent and is
 * recorded at once. Otherwise this fragment becomes the WechatLogin callback and records the share
 * only when onLoginResult reports success, which also turns the agent on for later shares.
 * onDestroy recycles both bitmaps and clears the callback.
 */
package net.caltano.eliminate.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.AppConfig;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.openid.LoginCallback;
import net.caltano.openid.WechatLogin;
import net.caltano.openid.share.ImageShare;
import net.caltano.ui.BaseFragment;
import net.caltano.util.QrCodeUtil;
import net.caltano.util.ViewHelper;
import net.caltano.hlzzx.R;

public final class InviteFragment extends BaseFragment implements View.OnClickListener, LoginCallback {

    private UserContext userContext;

    private ImageView qrImage;
    private String shareUrl;

    private View posterView;
    /**
     * Rendered lazily on the first share and reused afterwards, so later changes to the poster's
     * layout do not show in it.
     */
    private Bitmap posterBitmap;

    private Bitmap qrBitmap;

    private Bitmap getPosterBitmap() {
        if (posterBitmap == null) {
            View view = posterView;
            // Needs posterView laid out with a non-zero size, since createBitmap rejects zero
            // dimensions. RGB_565 uses two bytes per pixel and drops transparency.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            posterBitmap = bitmap;
        }
        return posterBitmap;
    }

    private void bindShareAgent() {
        // The shared instance holds a single callback field, so the most recent binder receives
        // the next result.
        WechatLogin.getInstance(getContext(), AppConfig.wxAppId).callback = this;
    }

    /**
     * Posts only the common parameters; no listener is attached, so the outcome is not checked.
     */
    private void recordShare() {
        UserApi api = new UserApi(getContext());
        final Map<String, String> params = api.userContext.getCommonParams();
        api.post(ApiUrls.INVITE_SHARE_URL, params);
    }

    @Override
    public final void onLoginResult(boolean success) {
        if (success){
            recordShare();
            // Persisting the flag switches later shares to the agent path, which records at once
            // instead of waiting for this callback.
            userContext.put("share_agent_enabled", true);
        }
        else{
            showToast("分享失败");
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.aw;
    }

    @Override
    public final boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public final void onClick(View view) {
        final Context context = view.getContext();
        switch (view.getId()) {
            case R.id.ag://关闭
                close();
                break;
            case R.id.f0:
            case R.id.gf:
                if (userContext.isShareAgentEnabled()) {
                    ImageShare.shareTimelineByAgent(context, getPosterBitmap());
                    recordShare();
                } else {
                    bindShareAgent();
                    ImageShare.shareTimeline(context, getPosterBitmap());
                }
                break;
            case R.id.gg:
                if (userContext.isShareAgentEnabled()) {
                    ImageShare.shareSessionByAgent(context, getPosterBitmap());
                    recordShare();
                }else{
                    bindShareAgent();
                    ImageShare.shareSession(context, getPosterBitmap());
                }
                break;
            case R.id.gh://下载
                DialogInfo info = new DialogInfo("扫码下载", "", "关闭");
                // Shows the QR bitmap built in onViewCreated inside a dialog.
                info.setImageDrawable(new BitmapDrawable(context.getResources(), qrBitmap));
                showDialog(info);
                break;
            case R.id.gi:
                String shareText = "点击下载“" + AppConfig.title + "”\n不限次数提现秒到账\n" + shareUrl;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                context.startActivity(Intent.createChooser(intent, "分享“" + AppConfig.title + "”"));
                // The chooser returns no result, so the share is recorded only when the agent is
                // already enabled.
                if (userContext.isShareAgentEnabled()) {
                    recordShare();
                }
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (posterBitmap != null) {
            posterBitmap.recycle();
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        if (WechatLogin.instance != null){
            // Clearing the callback keeps a late share result from reaching this destroyed
            // fragment.
            WechatLogin.instance.callback = null;
        }
    }

    @Override
    public final void onViewCreated(final View view, Bundle state) {
        super.onViewCreated(view, state);
        final Context context = view.getContext();
        view.findViewById(R.id.ag).setOnClickListener(this);
        view.findViewById(R.id.f0).setOnClickListener(this);
        view.findViewById(R.id.gf).setOnClickListener(this);
        view.findViewById(R.id.gg).setOnClickListener(this);
        view.findViewById(R.id.gi).setOnClickListener(this);
        view.findViewById(R.id.gh).setOnClickListener(this);
        qrImage = (ImageView) view.findViewById(R.id.ge);

        posterView = view.findViewById(R.id.gb);

        userContext = UserContext.obtainInstance(context);

        UserInfo userInfo = UserContext.obtainInstance(context).userInfo;
        ViewHelper.loadImage((ImageView) view.findViewById(R.id.gc), userInfo.getProfilePic(), 0);
        ViewHelper.setTextIfNotEmpty(view, R.id.gd, userInfo.getUsername());
        ViewHelper.setTextIfNotEmpty(view, R.id.f_, "我的邀请码： " + userInfo.getCode());
        // The share link is built from the user's code, name and picture; both the QR and the text
        // share use it.
        shareUrl = ApiUrls.buildShareUrl(userInfo.getCode(), userInfo.getUsername(), userInfo.getProfilePic());
        // The QR is square, sized to the width of its image view as ViewHelper reports it.
        int size = ViewHelper.getViewWidth(qrImage);
        qrBitmap = QrCodeUtil.encodeQrBitmap(shareUrl, size, size);
        qrImage.setImageBitmap(qrBitmap);
    }

}
