/*
 * Hosts the game and turns in-app deep links into screens, dialogs, account actions and server
 * calls. onCreate loads shared resources and either starts the game (with a one-time splash) or
 * shows the login screen. It also counts launches and dispatches a shortcut link. The lifecycle
 * methods pause and resume the music and the game state. onResume reports tracked packages that
 * have become launchable. handleDeeplink sends web links to an in-app web view and every other
 * link to routeTarget, which switches on the link's "target" query parameter. Login SDKs report
 * back through onOpenIdResult.
 */
package net.caltano.eliminate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvalio.sdk.IAdSdk;
import com.dorvalio.sdk.kuaishou.InitSdk;

import java.util.Iterator;
import java.util.Map;

import net.caltano.ads.AdManager;
import net.caltano.ads.conf.AdConfig;
import net.caltano.ads.conf.AdLoader;
import net.caltano.base.MainApplication;
import net.caltano.check.DeviceInfo;
import net.caltano.conf.ApiUrls;
import net.caltano.conf.AppConfig;
import net.caltano.conf.DeepLinkPlug;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.game.GameState;
import net.caltano.conf.game.SoundManager;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.task.TaskLauncher;
import net.caltano.conf.update.UpdateManager;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserConfig;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.account.BindPhoneFragment;
import net.caltano.eliminate.account.LoginFragment;
import net.caltano.eliminate.account.SettingsFragment;
import net.caltano.eliminate.bank.BankFragment;
import net.caltano.eliminate.board.CellHolder;
import net.caltano.eliminate.connect.ConnectFragment;
import net.caltano.eliminate.connect.LoadingDialog;
import net.caltano.eliminate.earn.GamesFragment;
import net.caltano.eliminate.games.GameCenterFragment;
import net.caltano.eliminate.history.HistoryFragment;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.eliminate.lottery.LotteryFragment;
import net.caltano.eliminate.reward.ContributionFragment;
import net.caltano.eliminate.reward.EarnGuideFragment;
import net.caltano.eliminate.reward.FriendHelpFragment;
import net.caltano.eliminate.reward.InviteFragment;
import net.caltano.eliminate.signin.SignInFragment;
import net.caltano.eliminate.slots.SlotsFragment;
import net.caltano.eliminate.task.TaskFragment;
import net.caltano.eliminate.withdraw.WalletFragment;
import net.caltano.eliminate.withdraw.WithdrawRecordFragment;
import net.caltano.json.JsonPropertyBinder;
import net.caltano.openid.OpenIdCallback;
import net.caltano.openid.OpenIdManager;
import net.caltano.openid.QqLoginListener;
import net.caltano.openid.WechatLogin;
import net.caltano.reward.unfreeze.UnfreezeFragment;
import net.caltano.reward.unfreeze.UnfreezeHelpFragment;
import net.caltano.stats.AppInfo;
import net.caltano.stats.Logger;
import net.caltano.ui.BaseActivity;
import net.caltano.util.ApkInstaller;
import net.caltano.util.IntentUtil;
import net.caltano.util.PackedInfo;
import net.caltano.util.PermissionHelper;
import net.caltano.eliminate.web.WebFragment;

/**
 * The generic parameter makes the inherited prefs a UserContext. Implementing OpenIdCallback lets
 * the login SDKs started from routeTarget deliver their result to onOpenIdResult on this instance.
 */
public class MainActivity extends BaseActivity<UserContext> implements OpenIdCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged and swallowed. The launch counter and the shortcut
        // link below still run, because they sit outside the try.
        try {
            DeepLinkPlug.init();
            CellHolder.loadResources(this);
            // 初始化AdSystem
            IAdSdk.setActivity(this);
            // 初始化参数
            rewardLinkParser = new JsonPropertyBinder(this);
            gameFragment = new GameFragment();
            soundManager = SoundManager.getInstance(this);
            // 用户识别信息
            prefs = UserContext.obtainInstance(this);
            gameState = GameState.getInstance(this);
            updateManager = new UpdateManager(this);
            // With a stored user the game starts at once. Without one only the login screen is
            // shown; gameFragment is still created so that later "start" links can show it.
            if (prefs.hasUser()) {
                startGame();
                // splashShown is an instance field, so the splash can launch at most once per
                // activity instance; a recreated activity starts again with false.
                if (!splashShown) {
                    splashShown = true;
                    if (prefs.hasUser()) {
                        // Activation is logged only while the user is not yet marked activated.
                        if (!prefs.isActivated()) {
                            Logger.activate(this);
                        }
                    }
                    UserConfig userConfig = prefs;
                    // The splash is skipped when "splash_enable" is false (it defaults to true),
                    // in exam or pure mode, and whenever the activity was launched with a data
                    // URI, so deep-link launches go straight to their target.
                    if (userConfig.getBoolean("splash_enable", true) && !userConfig.isExamOrPure()
                            && prefs.hasUser()
                            && (getIntent() == null || getIntent().getData() == null)) {
                        IntentUtil.startActivityOfClass(this, SplashActivity.class);
                    }
                }
            } else {
                replaceFragment(new LoginFragment());
            }
            AdManager.getInstance(this);
        } catch (Exception e) {
            Logger.error(e);
        }
        AdConfig adConfig = AdConfig.getInstance(this);
        // Counted on every creation, including recreations and runs where setup threw. For
        // example, a stored 3 is written back as 4; the pre-increment makes the stored value the
        // new count.
        int launchCount = adConfig.getInt("launch_count", 0);
        adConfig.put("launch_count", ++launchCount);
        // Dispatched on every creation, after the counter and regardless of whether setup
        // succeeded.
        DeepLinkRouter.handleDeepLink(this, "gyhlzzx://system/shortcut_menu?key=clean&icon=i_clean&action=add&title=内存清理");
    }

    /**
     * The loading dialog is shown before the fragment swap. An update check follows every call.
     * Both onCreate and the "start" target call this, and both reuse the same gameFragment
     * instance.
     */
    private void startGame() {
        LoadingDialog.showLoading(this);
        replaceFragment(gameFragment);
        updateManager.checkUpdate();
    }

    /**
     * Stays 0 until the first onPause, so the first onResume never shows the loading dialog.
     */
    private long pausedAt;

    private boolean splashShown;

    private GameFragment gameFragment;
    private GameState gameState;
    private JsonPropertyBinder rewardLinkParser;
    private SoundManager soundManager;
    private UpdateManager updateManager;

    @Override
    protected void onResume() {
        super.onResume();
        soundManager.playBgm();
        // Pairs with GameState.save in onPause, so state written on pause is read back on return.
        GameState.reload();
        // 离开超过10分钟后重新显示加载
        if (pausedAt > 0 && pausedAt + 600000 < System.currentTimeMillis()) {
            if (prefs.hasUser()) {
                LoadingDialog.showLoading(this);
            }
        }
        Logger.onResume(this);
        // 检测已安装应用的状态
        AdManager adsManager = AdManager.getInstance(this);
        // The keys are copied into an array first, so reporting does not iterate the map itself.
        String[] packages = AdConfig.getInstance(this).getInstalledPackages().keySet()
                .toArray(new String[0]);
        String pkgName;
        for (int i = 0; i < packages.length; i++) {
            pkgName = packages[i];
            if (!TextUtils.isEmpty(pkgName)) {
                // Each recorded package that now has a launchable entry is reported with source
                // "check". This repeats on every resume for as long as the package stays
                // installed.
                if (ApkInstaller.hasLaunchablePackage(this, new String[]{pkgName})) {
                    adsManager.reportInstalled(this, pkgName, "check");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundManager.pauseBgm();
        GameState.save();
        // Read by onResume to measure how long the activity was away.
        pausedAt = System.currentTimeMillis();
        Logger.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older activity destroyed after a newer one was created leaves the newer one's ad
        // activity and cell icons in place.
        if (IAdSdk.getActivity() == this) {
            IAdSdk.setActivity(null);
            CellHolder.clearResources();
        }
    }

    @Override
    public void onBackPressed() {
        // The game fragment gets the first chance. Default back handling, which may finish the
        // activity, runs only when it returns false.
        if (!gameFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected final boolean handleDeeplink(Uri deeplink, String tag) {
        // The base class gets the first chance; only links it leaves unhandled are routed here.
        boolean handled = super.handleDeeplink(deeplink, tag);
        if (!handled) {
            String schema = deeplink.getScheme();
            // http and https links open in the in-app web view with mode 2. Every other scheme is
            // decided by the "target" query parameter alone.
            switch (schema) {
                case "http":
                case "https":
                    showFragment(WebFragment.newInstance(deeplink.toString()), 2);
                    handled = true;
                    break;
                default:
                    handled = routeTarget(deeplink);
                    break;

            }
        }
        return handled;
    }

    /**
     * Returns false when "target" is missing or unknown. Every known target returns true, even
     * when a feature flag stops its action, so a disabled link is still consumed rather than
     * passed on.
     */
    private boolean routeTarget(Uri deeplink) {
        boolean handled = false;
        String targetName = deeplink.getQueryParameter("target");
        if (targetName == null) {
            return false;
        }
        switch (targetName) {
            case "home":
                handled = true;
                break;
            case "pop":
                if (!prefs.isExamOrPure()) {
                    // count stays 1 when "count" is missing or not a number, because
                    // Integer.valueOf throws and the exception is ignored. For example, count=3
                    // shakes three times and count=abc shakes once.
                    int count = 1;
                    try {
                        count = Integer.valueOf(deeplink.getQueryParameter("count"));
                    } catch (Exception ex) {

                    }
                    gameFragment.panel.shakeViews(count);
                }
                handled = true;
                break;
            case "settings":
                showFragmentAlpha(new SettingsFragment());
                handled = true;
                break;
            case "guide":
                gameFragment.showHint();
                handled = true;
                break;
            case "games_history":
                showFragmentAlpha(new HistoryFragment());
                handled = true;
                break;
            case "reset":
                gameFragment.showLevelIntro();
                handled = true;
                break;
            case "start":
                startGame();
                handled = true;
                break;
            case "invite":
                // Several targets are gated on a prefs flag this way; when the flag is off nothing
                // is shown, but the link still counts as handled.
                if (prefs.isInviteEnabled()) {
                    showFragmentAlpha(new FriendHelpFragment());
                }
                handled = true;
                break;
            case "share":
                showFragmentAlpha(new InviteFragment());
                handled = true;
                break;
            case "games":
                // Only the exact string "false" makes the fragment non-cancelable; a missing
                // parameter gives true.
                boolean cancelable = !"false".equals(deeplink.getQueryParameter
                        ("cancelable"));
                GameCenterFragment fragment = GameCenterFragment.newInstance(deeplink
                        .getQueryParameter("id"));
                fragment.finishOnDestroy = cancelable;
                showFragmentAlpha(fragment);
                handled = true;
                break;
            case "slots":
                if (prefs.isSlotsEnabled()) {
                    showFragmentAlpha(new SlotsFragment());
                }
                handled = true;
                break;
            case "unfreeze":
                pushFragment(new UnfreezeFragment());
                handled = true;
                break;
            case "unfreeze_help":
                pushFragment(new UnfreezeHelpFragment());
                handled = true;
                break;
            case "games_page":
                if (prefs.isVideoEnabled()) {
                    showFragmentAlpha(new GamesFragment());
                }
                handled = true;
                break;
            case "invite_code":
                // A missing "code" puts null into the params. The common user params and the
                // device info fields are added before the post.
                String inviteCode = deeplink.getQueryParameter("code");
                UserApi api = new UserApi(this);
                Map<String, String> params = api.userContext.getCommonParams();
                params.put("invite_code", inviteCode);
                DeviceInfo.fillDeviceInfo(api.httpClient.getContext(), params);
                api.post(ApiUrls.INVITE_CODE_URL, params);
                handled = true;
                break;
            case "bank":
                showFragmentAlpha(new BankFragment());
                handled = true;
                break;
            case "qq":
                String qqAppId = AppConfig.qqAppId;
                // One listener is created lazily and kept in a static field. Its callback is
                // rebound to this activity on every login, so the result reaches the current
                // instance's onOpenIdResult.
                if (QqLoginListener.instance == null) {
                    QqLoginListener.instance = new QqLoginListener(this, qqAppId);
                }
                QqLoginListener qqLogin = QqLoginListener.instance;
                qqLogin.callback = this;
                com.tencent.tauth.Tencent tencent = qqLogin.tencent;
                com.tencent.open.a.OpenSdkLog.info("openSDK_LOG.Tencent",
                        new StringBuilder("login() with activity, scope is ").append("get_user_info").toString());
                com.tencent.connect.b.QQAuth qqAuth = tencent.qqAuth;
                com.tencent.open.a.OpenSdkLog.info("openSDK_LOG.QQAuth", "login()");
                com.tencent.open.a.OpenSdkLog.info("openSDK_LOG.QQAuth", "-->login activity: " + this);
                // Starts login with the "get_user_info" scope and the shared listener receiving
                // the result; the log lines above only record the call.
                qqAuth.login(this, "get_user_info", qqLogin);
                handled = true;
                break;
            case "alipay":
                OpenIdManager.getInstance().login(this);
                handled = true;
                break;
            case "invite_income":
                showFragmentAlpha(new ContributionFragment());
                handled = true;
                break;
            case "invite_help":
                showFragmentAlpha(new EarnGuideFragment());
                handled = true;
                break;
            case "history":
                showFragmentAlpha(new WithdrawRecordFragment());
                handled = true;
                break;
            case "help":
                pushFragment(WebFragment.newInstance(ApiUrls.HELP_URL));
                handled = true;
                break;
            case "reward":
                RewardTask task = new RewardTask();
                rewardLinkParser.bindUriParams(deeplink, task);
                TaskLauncher.launch(this, task);
                handled = true;
                break;
            case "withdraw":
                showFragmentAlpha(new WalletFragment());
                handled = true;
                break;
            case "contact":
                showFragment(WebFragment.newInstance(ApiUrls.CONTACT_URL), 2);
                handled = true;
                break;
            case "update":
                if (PermissionHelper.hasStoragePermission(this)) {
                    updateManager.download();
                } else {
                    showDialog(PermissionHelper.storageUpgradeDialog());
                }
                handled = true;
                break;
            case "cancellation":
                new UserApi(this).postCommon(ApiUrls.CANCELLATION_URL);
                handled = true;
                break;
            case "recall":
                new UserApi(this).postCommon(ApiUrls.RECALL_URL);
                handled = true;
                break;
            case "cancellation_confirm":
                new UserApi(this).postCommon(ApiUrls.CANCELLATION_CONFIRM_URL);
                handled = true;
                break;
            case "sign_out":
                // Clears the user, then the game state and the ad config, and then exits. All
                // stores are emptied before the app closes.
                prefs.setUserInfo(null);
                prefs.clear();
                GameState.getInstance(this).clear();
                AdConfig.getInstance(this).clear();
                MainActivity.this.exitApp();
                handled = true;
                break;
            case "sign":
                showFragmentAlpha(new SignInFragment());
                handled = true;
                break;
            case "task":
                showFragmentAlpha(new TaskFragment());
                handled = true;
                break;

            case "show_agreement":
                showDialog(PermissionHelper.privacyDialog(!prefs.isAgreementViewed()));
                handled = true;
                break;
            case "clean":
                // Clears the recorded installed-package cache as well as the application caches,
                // then confirms with a dialog.
                AdConfig.getInstance(this).clearInstalledCache();
                MainApplication.clearAllCaches(this);
                final DialogInfo info = new DialogInfo("内存清理", null, "确定");
                info.setMessage("清理完毕！");
                showDialog(info);
                handled = true;
                break;
            case "privacy":
                showFragment(WebFragment.newInstance(ApiUrls.PRIVACY_URL), 2);
                // The agreement is marked as viewed as soon as the page is opened; the four
                // privacy and agreement targets all do this.
                prefs.markAgreementViewed();
                handled = true;
                break;
            case "privacy_page":
                IntentUtil.openUriForPackage(this, ApiUrls.PRIVACY_URL, getPackageName());
                prefs.markAgreementViewed();
                handled = true;
                break;
            case "user_agreement":
                showFragment(WebFragment.newInstance(ApiUrls.AGREEMENT_URL), 2);
                prefs.markAgreementViewed();
                handled = true;
                break;
            case "user_agreement_page":
                IntentUtil.openUriForPackage(this, ApiUrls.AGREEMENT_URL, getPackageName());
                prefs.markAgreementViewed();
                handled = true;
                break;
            case "install":
                // The branches are tried in order. If "pkg" is launchable it is reported with
                // source "task" and launched. If it is recorded, its stored intent URI opens and
                // install permission is requested. Otherwise the fallback loop below runs, or the
                // store details page opens.
                String packageName = deeplink.getQueryParameter("pkg");
                Map<String, PackedInfo> packageMap = AdConfig.getInstance(this)
                        .getInstalledPackages();
                String match = deeplink.getQueryParameter("match");
                PackedInfo apkInfo = packageMap.get(packageName);
                if (ApkInstaller.hasLaunchablePackage(this, new String[]{packageName})) {
                    AdManager.getInstance(this).reportInstalled(this, packageName, "task");
                    IntentUtil.launchPackage(this, packageName);
                } else if (apkInfo != null) {
                    IntentUtil.startIntentUri(this, apkInfo.fourthPart);
                    PermissionHelper.requestInstallPermission(this);
                } else if (!packageMap.isEmpty() && !"true".equals(match)) {
                    Iterator<String> it = packageMap.keySet().iterator();
                    while (it.hasNext()) {
                        try {
                            String key = it.next();
                            apkInfo = packageMap.get(key);
                            IntentUtil.startIntentUri(this, apkInfo.fourthPart);
                            PermissionHelper.requestInstallPermission(this);
                            break;
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                } else {
                    // Reached when no packages are recorded or when match=true asks for the named
                    // package only.
                    IntentUtil.startIntentUri(this, "market://details?id=" + packageName);
                }
                handled = true;
                break;
            case "net_failed":
                showFragmentAlpha(new ConnectFragment());
                handled = true;
                break;
            case "wechat":
                WechatLogin.getInstance(this, AppConfig.wxAppId).login(this);
                handled = true;
                break;
            case "skip":
                new UserApi(this).reportAutoSwitch(false);
                handled = true;
                break;
            case "phone":
                showFragmentNoAnim(new BindPhoneFragment());
                handled = true;
                break;
            case "lottery":
                showFragmentAlpha(new LotteryFragment());
                handled = true;
                break;
            case "tips":
                pushFragment(WebFragment.newInstance(ApiUrls.HELP_URL));
                handled = true;
                break;
            case "noad":
                showDialog(PermissionHelper.adDisableDialog());
                handled = true;
                break;
            default:
                // Unknown targets are offered to the update manager but still report false, so
                // callers treat them as unhandled.
                updateManager.handleAction(targetName);
                handled = false;
                break;
        }
        return handled;
    }

    // Returns the current MainActivity instance.
    public static MainActivity currentInstance() {
        // Casts the base class's current instance; the cast throws ClassCastException if a
        // different BaseActivity subclass is current.
        return (MainActivity) BaseActivity.getInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onOpenIdResult(String method, String result, String message) {
        // Any non-null result or message is sent to the server. When both are null, the toast
        // reads as a bind failure if a user already exists and as a login failure otherwise.
        if (result != null || message != null) {
            new UserApi(this).reportLogin(method, result, message);
        } else if (prefs.hasUser()) {
            showToast("绑定失败");
        } else {
            showToast("登录失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 retries the device ID. Code 1000 starts the pending update download, but only
        // if storage access was actually granted.
        if (requestCode == 100) {
            refreshDeviceId();
        } else if (requestCode == 1000 && PermissionHelper.hasStoragePermission(this)) {
            updateManager.download();
        }
    }

    private void refreshDeviceId() {
        // Does nothing when a device ID already exists. The ad SDK is re-initialised only if
        // reloading produced an ID, so a denied permission leaves the ad setup untouched.
        if (TextUtils.isEmpty(AppInfo.getDeviceId())) {
            AppInfo.loadDeviceId(this);
            if (!TextUtils.isEmpty(AppInfo.getDeviceId())) {
                // 尝试在初始化一次
                InitSdk.reset();
                AdLoader.init();
            }
        }
    }
}
