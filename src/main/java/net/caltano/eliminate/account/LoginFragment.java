/*
 * Runs the login screen. The user must accept the agreement (stored as the "agree" flag when a
 * deep link with action=agree arrives) and tick the checkbox before a login can start. A login
 * goes either through UserApi.reportAutoSwitch or through WechatLogin. loggingIn and
 * loginStartTime stop repeated starts, and onDataLoaded or a failed login result clears the flag.
 * With auto-agree on, accepting the agreement queues handler message 1; after the "auto_skip"
 * delay it runs the automatic login. Any click, a manual start or onDestroy removes it.
 */
package net.caltano.eliminate.account;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import net.caltano.conf.AppConfig;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.update.UpdateManager;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.hlzzx.R;
import net.caltano.openid.LoginCallback;
import net.caltano.openid.WechatLogin;
import net.caltano.stats.Logger;
import net.caltano.ui.BaseFragment;
import net.caltano.util.PermissionHelper;

public final class LoginFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        DataLoadedListener, LoginCallback {

    private UserContext userContext;
    private CheckBox agreeBox;

    private Handler handler;
    /**
     * Set when any login attempt begins and cleared only by onDataLoaded or a failed
     * onLoginResult.
     */
    private boolean loggingIn = false;
    /**
     * Wall-clock milliseconds of the last start. onClick uses it to stop showing the "logging in"
     * toast once 5000 ms have passed.
     */
    private long loginStartTime;
    @Override
    protected final int getLayoutResId() {
        return R.layout.ax;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                startLogin(true);
                break;
        }
        return false;
    }

    @Override
    public final boolean onBackPressed() {
        // With a user already present the press goes to "start"; otherwise auto-agree turns it
        // into an automatic login. It returns true in every case, so the press is always consumed.
        if (userContext.hasUser()) {
            DeepLinkRouter.openLink(getContext(), "start");
        } else if (userContext.isAutoAgree() && !loggingIn) {
            startLogin(true);
        }
        return true;
    }

    private void startLogin(boolean auto) {
        // Drops any queued automatic login so it cannot fire again after this start.
        handler.removeMessages(1);
        if (!loggingIn) {
            loggingIn = true;
            loginStartTime = System.currentTimeMillis();
            new UserApi(getContext(), this).reportAutoSwitch(auto);
        }
    }

    @Override
    public final void onClick(View v) {
        // Every tap, even on the policy links, cancels the queued automatic login.
        handler.removeMessages(1);
        Context context = v.getContext();
        int viewId = v.getId();
        if (viewId == R.id.gn) {
            DeepLinkRouter.openLink(context, "privacy");
        } else if (viewId == R.id.gm) {
            DeepLinkRouter.openLink(context, "user_agreement");
        } else if (!userContext.getBoolean("agree", false)) {
            DeepLinkRouter.openLink(context, "show_agreement");
        } else if (userContext.hasUser()) {
            DeepLinkRouter.openLink(context, "start");
        } else if (loggingIn && loginStartTime + 5000 > System.currentTimeMillis()) {
            showToast("正在登录中...");
        } else if (!agreeBox.isChecked()) {
            showToast("请认真阅读并同意“用户协议”和“隐私政策”");
        } else if (viewId == R.id.gj) {
            startLogin(false);
        } else {
            loggingIn = true;
            loginStartTime = System.currentTimeMillis();
            WechatLogin.getInstance(v.getContext(), AppConfig.wxAppId).login(this);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userContext = UserContext.obtainInstance(view.getContext());
        agreeBox = view.findViewById(R.id.gl);

        handler = new Handler(this);
        if ("hlzzx".equals(AppConfig.channel)) {
            ((ImageView) view.findViewById(R.id.gk)).setImageResource(R.mipmap.cq);
        }

        View loginButton = view.findViewById(R.id.gj);
        loginButton.setOnClickListener(this);
        view.findViewById(R.id.gm).setOnClickListener(this);
        view.findViewById(R.id.gn).setOnClickListener(this);
        view.findViewById(R.id.f0).setOnClickListener(this);
        // The update config is loaded only when the "time_update" value is zero, negative or
        // missing.
        if (userContext.getInt("time_update", 0) <= 0) {
            new UpdateManager(view.getContext(), this).loadConfig();
        }
    }

    @Override
    public final void onLoginResult(String type, String username, String code) {
        // Both values null marks a failed login. Any other result is forwarded to the server and
        // keeps loggingIn true until onDataLoaded.
        if (username == null && code == null) {
            loggingIn = false;
            showToast("登录失败");
            return;
        }
        loggingIn = true;
        new UserApi(getContext(), this).reportLogin(type, username, code);
    }

    @Override
    public final void onDataLoaded(int code) {
        loggingIn = false;
    }

    @Override
    public final void onDeeplink(Uri uri, String host) {
        if ("agree".equals(uri.getQueryParameter("action"))) {
            Context context = getContext();
            userContext.put("agree", true);
            // When permissions are still required, they are requested instead of starting Logger
            // and the automatic login.
            if (!userContext.requiresPermissions()) {
                Logger.init(context);
                if (userContext.isAutoAgree()) {
                    agreeBox.setChecked(true);
                    // The delay comes from "auto_skip", defaulting to 10000 ms. handleMessage then
                    // calls startLogin(true).
                    handler.sendEmptyMessageDelayed(1, userContext.getInt("auto_skip", 10000));
                }
            } else {
                PermissionHelper.requestRequiredPermissions(getActivity());
            }
            new UpdateManager(context).checkUpdate();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A delayed automatic login is dropped with the screen that queued it.
        handler.removeMessages(1);
    }

}
