package net.caltano.pig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.dorvalio.sdk.IAdSdk;

import java.util.Map;

import net.caltano.ads.conf.AdConfig;
import net.caltano.check.touch.TouchRecorder;
import net.caltano.conf.AppConfig;
import net.caltano.conf.DeepLinkPlug;
import net.caltano.conf.NumberFormats;
import net.caltano.conf.ServerConfig;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.RewardInfo;
import net.caltano.conf.link.LinkRouter;
import net.caltano.conf.offline.OfflineConfig;
import net.caltano.conf.update.UpdateManager;
import net.caltano.conf.user.UserConfig;
import net.caltano.json.BeanMapper;
import net.caltano.openid.AlipayLogin;
import net.caltano.openid.OpenIdCallback;
import net.caltano.openid.QQLogin;
import net.caltano.openid.WechatLogin;
import net.caltano.pig.account.LoginFragment;
import net.caltano.pig.account.PhoneLoginDialog;
import net.caltano.pig.account.UserFragment;
import net.caltano.pig.api.ApiRequest;
import net.caltano.pig.dialog.LevelRewardDialog;
import net.caltano.pig.dialog.MessageDialog;
import net.caltano.pig.dialog.RewardDialog;
import net.caltano.pig.dialog.RewardDispatcher;
import net.caltano.pig.games.GamesFragment;
import net.caltano.pig.guide.GuideDialog;
import net.caltano.pig.helper.ActivityHelper;
import net.caltano.pig.home.MainFragment;
import net.caltano.pig.map.MapFragment;
import net.caltano.pig.points.PointsFragment;
import net.caltano.pig.settings.AboutFragment;
import net.caltano.pig.settings.MusicSettingsDialog;
import net.caltano.pig.settings.SettingsFragment;
import net.caltano.pig.store.StoreFragment;
import net.caltano.pig.task.TaskFragment;
import net.caltano.pig.withdraw.WithdrawFragment;
import net.caltano.pig.withdraw.WithdrawHistoryFragment;
import net.caltano.pig.work.WorkFragment;
import net.caltano.stats.StatsAgent;
import net.caltano.ui.BaseActivity;
import net.caltano.ui.WebPageFragment;
import net.caltano.utils.PermissionUtils;
import net.caltano.utils.SystemUtils;

public class MainActivity extends BaseActivity implements Handler.Callback, OpenIdCallback {

    private boolean splashShown;

    private OfflineConfig offlineManager;
    private UpdateManager updateManager;
    private UserConfig userManager;
    private BeanMapper rewardParser;
    private MainFragment mainFragment;

    private int touchCount, moveCount;
    private Handler handler;

    public static void showRewardPage(RewardInfo info) {
        if (sActivity != null) {
            RewardDialog fragment = new RewardDialog();
            fragment.setRewardInfo(info);
            showDialogFragment(fragment);
        }
    }

    private void handleTarget(Uri uri, String target) {
        String scheme = uri.getQueryParameter("target");
        switch (scheme) {
            case "start":
                start();
                break;
            case "phone":
                showDialogFragment(new PhoneLoginDialog());
                break;
            case "wechat":
                WechatLogin.getInstance(this, AppConfig.WECHAT_APP_ID).login(this);
                break;
            case "alipay":
                AlipayLogin.getInstance().login(this, this);
                break;
            case "qq":
                QQLogin.getInstance(this, AppConfig.QQ_APP_ID).login(this, this);
                break;
            case "reward":
                RewardInfo rewardInfo = new RewardInfo();
                rewardParser.fromUri(uri, rewardInfo);
                showRewardPage(rewardInfo);
                break;
            case "withdraw":
                saveTouchStats();
                showPage(new WithdrawFragment());
                break;
            case "history":
                showPage(new WithdrawHistoryFragment());
                break;
            case "points":
                showPage(new PointsFragment());
                break;
            case "map":
                showPanel(new MapFragment());
                break;
            case "account":
                showPage(SettingsFragment.newInstance("account"));
                break;
            case "help":
                showSubPage(new MapFragment());
                break;
            case "user_agreement":
                showSubPage(WebPageFragment.newInstance(ServerConfig.USER_AGREEMENT_URL));
                break;
            case "privacy":
                showSubPage(WebPageFragment.newInstance(ServerConfig.PRIVACY_URL));
                break;
            case "privacy_page":
                SystemUtils.openWebPage(this, ServerConfig.PRIVACY_URL, getPackageName());
                break;
            case "user_agreement_page":
                SystemUtils.openWebPage(this, ServerConfig.USER_AGREEMENT_URL, getPackageName());
                break;
            case "qq_group":
                LinkRouter.joinQQGroup(this, userManager.getQQGroup());
                break;
            case "contact":
                showSubPage(WebPageFragment.newInstance(ServerConfig.CONTACT_URL));
                break;
            case "update":
                if (PermissionUtils.isGranted((Context) this)) {
                    updateManager.checkUpdate();
                } else {
                    showPage(PermissionUtils.newRequestFragment());
                }
                break;
            case "cancellation":
                updateManager.stop();
                new ApiRequest(this).cancelAccount();
                logoutAndExit();
                break;
            case "sign_out":
                updateManager.stop();
                logoutAndExit();
                break;
            case "about":
                showPage(new AboutFragment());
                break;
            case "user":
                if (userManager.isBound()) {
                    showPage(new UserFragment());
                } else {
                    LinkRouter.openTarget(this, "about");
                }
                break;
            case "work":
                showTab(new WorkFragment());
                break;
            case "games":
                showTab(new GamesFragment());
                break;
            case "jigsaw":
                mainFragment.showJigsaw();
                break;
            case "store":
                showPanel(new StoreFragment());
                break;
            case "music":
                showDialogFragment(new MusicSettingsDialog());
                break;

            case "accelerate_points":
                new ApiRequest(this).accelerate(ServerConfig.ACCELERATE_POINTS);
                break;
            case "accelerate":
                int time = 60;
                if (uri.getQueryParameter("time") != null) {
                    time = Integer.parseInt(uri.getQueryParameter("time"));
                }
                offlineManager.setAccelerateTime(time * 1000L);
                offlineManager.startAccelerate();
                break;
            case "level_reward":
                if (userManager.isActivated()) {
                    int position = Integer.parseInt(uri.getQueryParameter("position"));
                    showDialogFragment(LevelRewardDialog.newInstance(position));
                }
                break;
            case "task_game":
                showPanel(new TaskFragment().setShowAll(false));
                break;
            case "task":
                showPanel(new TaskFragment());
                break;
            case "check_offline":
                handler.sendEmptyMessageDelayed(H_OFFLINE_REWARD, 100);
                break;
            case "install":
                String pkg = uri.getQueryParameter("pkg");
                Map<String, String> packageMap = AdConfig.getInstance(this).getAppLinks();
                boolean launched = false;
                String match = uri.getQueryParameter("match");
                if (packageMap.size() > 1 && "true".equals(match)) {
                    for (String key : packageMap.keySet()) {
                        String packageName = packageMap.get(key);
                        if (SystemUtils.canOpenUri(this, packageName)) {
                            SystemUtils.openUri(this, packageName);
                            launched = true;
                            break;
                        }
                    }
                }
                if (!launched) {
                    if (!packageMap.isEmpty()) {
                        String packageName = packageMap.get(pkg);
                        if (packageName == null) {
                            // 如果指定包名未获取到，则打开找到的第一个
                            packageName = packageMap.values().iterator().next();
                        }
                        SystemUtils.openUri(this, packageName);
                    } else {
                        SystemUtils.openUri(this, "market://details?id=" + pkg);
                    }
                }
                break;
            default:
                // 有其他值，则检查更新
                updateManager.checkUpdateQuietly();
                break;
        }
    }

    public static void dispatchReward(RewardInfo rewardInfo, String action) {
        if (sActivity != null) {
            MainActivity mainActivity = getInstance();
            mainActivity.handleRewardTag(rewardInfo, action);
        }
    }

    public static MainActivity getInstance() {
        return (MainActivity) BaseActivity.getCurrentActivity();
    }

    private void logoutAndExit() {
        // 清空本地用户资料
        userManager.setUserInfo(null);
        userManager.clear();
        offlineManager.clear();
        // 清空广告位信息
        AdConfig.getInstance(this).clear();
        // 结束
        MainActivity.this.finish();
        System.exit(0);
    }

    private void saveTouchStats() {
        userManager.setTouchCount(touchCount);
        userManager.setMoveCount(moveCount);
    }

    private static final int H_OFFLINE_REWARD = 2;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case H_OFFLINE_CHECK:
                offlineManager.setOffline(true);
                break;
            case H_OFFLINE_REWARD:
                showOfflineReward();
                break;
        }
        return false;
    }

    public void start() {
        if (userManager.isLoggedIn()) {
            if (userManager.getLaunchCount() <= 0) {
                updateManager.init();
            }
            try {
                updateManager.start();
            } catch (Exception e) {
                Log.e("MainActivity", e.getMessage(), e);
            }
            showPage((Fragment) mainFragment);
            showLaunchPage();
        }
        Log.d("MainActivity", "start");
    }

    private void showLaunchPage() {
        if (!splashShown) {
            splashShown = true;
            if (userManager.isActivated()) {
                if (userManager.isLoggedIn()) {
                    StatsAgent.onAppStart((Context) this);
                    SystemUtils.startActivity(this, SplashActivity.class);
                } else {
                    showDialogFragment(new GuideDialog());
                }
            } else {
                showDialogFragment(new GuideDialog());
            }
        } else {
            // 每次返回时，检测离线收益
            handler.sendEmptyMessageDelayed(H_OFFLINE_REWARD, 100);
        }
    }

    @Override
    public void onBackPressed() {
        if (!mainFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private static final int H_OFFLINE_CHECK = 1;

    public void scheduleOfflineCheck() {
        showOfflineReward();
        handler.sendEmptyMessageDelayed(H_OFFLINE_CHECK, 1);
    }

    public synchronized void showOfflineReward() {
        handler.removeMessages(H_OFFLINE_CHECK);
        if (userManager.isLoggedIn()) {
            if (userManager.isActivated()) {
                // 显示离线收益
                if (offlineManager.isOffline() && offlineManager.getVideoCount() < userManager.getMaxOfflineVideos()) {
                    double offlineScore = offlineManager.getOfflineAmount() * offlineManager.getRate();
                    DialogInfo info = new DialogInfo();
                    info.setTitle("您有一份离线收益");
                    info.setMessage("+" + NumberFormats.formatScore(offlineScore) + AppConfig.SCORE_UNIT);
                    info.setPosLabel("看视频" + AppConfig.SCORE_UNIT + " X3");
                    info.setScore(offlineScore);
                    info.setBonusTimes(3);
                    info.setTips("剩余观看次数：" + (userManager.getMaxOfflineVideos() - offlineManager.getVideoCount()));
                    info.setSupportVideo(true);
                    info.setImage("i_score_large");
                    info.setFrom("offline");

                    showAlert(info);
                }
            }
        }
        offlineManager.setOffline(false);
    }

    protected void handleRewardTag(RewardInfo rewardInfo, String tag) {
        switch (tag) {
            case "task":
                RewardDispatcher.post(rewardInfo);
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (intent.getData() != null) {
            LinkRouter.dispatch(this, intent.getData(), "intent");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQLogin.getInstance(this, AppConfig.QQ_APP_ID)
                .handleResult(data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DeepLinkPlug.init();
            IAdSdk.setActivity(this);
            handler = new Handler(this);
            rewardParser = new BeanMapper(this);
            mainFragment = new MainFragment();
            userManager = UserConfig.getInstance(this);
            offlineManager = OfflineConfig.getInstance(this);
            updateManager = new UpdateManager(this);
            if (userManager.isLoggedIn()) {
                showPage((Fragment) mainFragment);
                updateManager.start();
            } else {
                showPage((Fragment) new LoginFragment());
            }
            touchCount = userManager.getTouchCount();
            moveCount = userManager.getMoveCount();

            ActivityHelper.get(this);
        } catch (Exception e) {
            StatsAgent.reportError(e);
        }
        AdConfig.getInstance(this).refresh();
    }

    @Override
    protected void handleLink(Uri uri, String target) {
        super.handleLink(uri, target);
        switch (uri.getScheme()) {
            case "http":
            case "https": {
                showSubPage(WebPageFragment.newInstance(uri.toString()));
                break;
            }
            default: {
                handleTarget(uri, target);
                break;
            }
        }
    }

    @Override
    protected void onShowDialog(DialogInfo info) {
        if (!info.isSupportVideo() && TextUtils.isEmpty(info.getImage())) {
            super.onShowDialog(info);
        } else {
            // 未绑定时不显示提现弹窗
            if (userManager.isBound() || !"i_withdraw_large".equals(info.getImage())) {
                showDialogFragment(MessageDialog.newInstance(info));
            }
            // 如果有统计标识，则统计
            if (!TextUtils.isEmpty(info.getFrom())) {
                StatsAgent.onEvent("dialog", info.getFrom());
            }
        }
    }

    // 第三方登录返回
    @Override
    public void onOpenIdResult(String provider, String openId, String token) {
        if (openId != null || token != null) {
            // 登录或绑定账号
            ApiRequest request = new ApiRequest(this);
            request.login(provider, openId, token);
        } else {
            if (userManager.isLoggedIn()) {
                showToast("绑定失败");
            } else {
                showToast("登录失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateManager.stop();
        // 销毁时标记为离线状态
        offlineManager.setOffline(true);
        saveTouchStats();
        handler.removeMessages(H_OFFLINE_CHECK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scheduleOfflineCheck();
        StatsAgent.onPause(this);
        saveTouchStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            showLaunchPage();
        } catch (Exception e) {
            StatsAgent.reportError(e);
        }
        if (userManager.isLoggedIn()) {
            RewardDispatcher.attach(this);
        }
        StatsAgent.onResume(this);
        ActivityHelper.get(this).onResume(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchRecorder.getInstance(this).onTouch(null, ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchCount++;
            if (offlineManager.isOffline()) {
                scheduleOfflineCheck();
            }
        } else {
            moveCount++;
        }
        Log.d("MainActivity", "getAction=" + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }
}
