package net.caltano.conf.user;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import net.caltano.ads.conf.AdConfig;
import net.caltano.base.MainApplication;
import net.caltano.check.CRC;
import net.caltano.check.DeviceInfo;
import net.caltano.conf.ApiUrls;
import net.caltano.conf.DataLoadedListener;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.alert.ToastInfo;
import net.caltano.conf.game.GameState;
import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.task.TaskLauncher;
import net.caltano.json.JsonProperty;
import net.caltano.json.JsonPropertyBinder;
import net.caltano.stats.AppInfo;
import net.caltano.ui.BaseActivity;
import net.caltano.util.ApkInstaller;
import net.caltano.util.PackedInfo;

import com.a.b.AjaxStatus;
import com.softmgr.net.DnsFallbackCallback;
import com.softmgr.net.HttpClient;
import com.softmgr.plugin.ArchiveUtils;

import org.json.JSONObject;

public final class UserApi extends DnsFallbackCallback implements UserEventListener<RewardTask> {

    public AdConfig adConfig;
    public GameState gameInfo;
    public HttpClient httpClient;
    public UserContext userContext;
    private DataLoadedListener dataCallback;

    public UserApi(Context context) {
        this(context, null);
    }

    public UserApi(Context context, DataLoadedListener loadedListener) {
        if (context == null) {
            context = MainApplication.getInstance();
        }
        httpClient = new HttpClient(context.getApplicationContext());
        userContext = UserContext.obtainInstance(context);
        gameInfo = GameState.getInstance(context);
        adConfig = AdConfig.getInstance(context);
        dataCallback = loadedListener;
    }

    public final void reportLaunch() {
        if (userContext.hasUser()) {
            Map<String, String> params = userContext.getCommonParams();
            Context context = httpClient.getContext();
            addAppInfo(httpClient.getContext(), params);
            DeviceInfo.fillDeviceInfo(context, params);
            post(ApiUrls.SYNC_URL, params);
        }
    }

    public final void addAppInfo(Context context, Map<String, String> params) {
        try {
            params.put("apps.2", "" + ApkInstaller.launchableMask(context, userContext.getMoneyApps()));
            params.put("apps", ArchiveUtils.gzipBase64(ApkInstaller.listLauncherPackages(context)));
        } catch (Exception ex) {
            // nothing
        }
    }

    public final void addAdInfo(Map<String, String> params) {
        if (adConfig.getBoolean("ad_enabled", false) && !userContext.isExamOrPure()) {
            PackedInfo lastInst;
            if (adConfig.installedPackages != null) {
                lastInst = adConfig.installedPackages.get(adConfig.lastResolved);
            } else {
                lastInst = null;
            }
            if (lastInst != null) {
                if (!TextUtils.isEmpty(lastInst.firstPart)) {
                    params.put("inst_pkg", lastInst.firstPart);
                    params.put("inst_channel", lastInst.thirdPart);
                    if (!TextUtils.isEmpty(lastInst.secondPart)) {
                        params.put("inst_name", AppInfo.encode(lastInst.secondPart, "utf-8"));
                    }
                }
            }
        }
    }

    public final void postCommon(String url) {
        post(url, userContext.getCommonParams());
    }

    public final void post(String url, Map<String, String> params) {
        Context context = httpClient.getContext();
        setReuseHttpClient(true);
        cookies(userContext.loadCookies(url));
        params.put("apps.1", "" + ApkInstaller.launchableMask(context, userContext.getToolApps()));
        CRC.sign(context, params);
        httpClient.request(url, params, JSONObject.class, this);
    }

    @Override
    public final void onInstalled(String pkg, String from) {
        Map<String, String> commonParams = userContext.getCommonParams();
        commonParams.put("inst_pkg", pkg);
        if (!TextUtils.isEmpty(from)) {
            commonParams.put("from", from);
        }
        post(ApiUrls.APP_INST_FINISH_URL, commonParams);
    }

    public final void reportLogin(String type, String openId, String token) {
        Map commonParams = userContext.getCommonParams();
        commonParams.put("type", type);
        commonParams.put("openid", openId);
        commonParams.put("token", token);
        if (userContext.isExamOrPure()) {
            commonParams.put("exam", "" + userContext.isExamOrPure());
        }
        addAppInfo(httpClient.getContext(), commonParams);
        DeviceInfo.fillDeviceInfo(httpClient.getContext(), commonParams);
        if (!userContext.hasUser()) {
            this.post(ApiUrls.SIGN_IN_URL, commonParams);
        } else {
            this.post(ApiUrls.BIND_URL, commonParams);
        }
    }

    public final void reportAutoSwitch(boolean autoSwitch) {
        Map<String, String> params = userContext.getCommonParams();
        params.put("auto", String.valueOf(autoSwitch));
        if (userContext.isExamOrPure()) {
            params.put("exam", "" + userContext.isExamOrPure());
        }
        addAppInfo(httpClient.getContext(), params);
        DeviceInfo.fillDeviceInfo(httpClient.getContext(), params);
        post(ApiUrls.SKIP_URL, params);
    }

    public final void loadInviteHistory(int index, String pageToken) {
        Map<String, String> params = userContext.getCommonParams();
        if (index != -1) {
            params.put("index", String.valueOf(index));
            params.put("page", pageToken);
        }
        post(ApiUrls.INVITE_HISTORY_URL, params);
    }

    public final void loadWithdrawHistory(int index, String pageToken) {
        Map<String, String> params = userContext.getCommonParams();
        if (index != -1) {
            params.put("index", String.valueOf(index));
            params.put("page", pageToken);
        }
        post(ApiUrls.WITHDRAW_HISTORY_URL, params);
    }

    public final void onTaskRewarded(RewardTask task) {
        Map commonParams = userContext.getCommonParams();
        commonParams.put("type", task.getType());
        commonParams.put("video", "" + task.isVideo());
        if (task.isClicked()) {
            commonParams.put("clicked", "" + task.isClicked());
        }
        if (!TextUtils.isEmpty(task.getId())) {
            commonParams.put("task_id", task.getId());
        }
        if (task.isFree()) {
            commonParams.put("free", "" + task.isFree());
        }
        if (task.getEcpm() > 0) {
            commonParams.put("ecpm", "" + task.getEcpm());
        }
        this.post(ApiUrls.REWARD_URL + task.getType() + "/", commonParams);
    }

    @Override
    public final void onVideoRewarded(RewardBaseInfo rewardBaseInfo) {
        Map commonParams = userContext.getCommonParams();
        commonParams.put("video", String.valueOf(rewardBaseInfo != null));
        if (rewardBaseInfo != null) {
            if (rewardBaseInfo.getEcpm() > 0) {
                commonParams.put("ecpm", "" + rewardBaseInfo.getEcpm());
            }
        }
        this.post(ApiUrls.UNFREEZE_URL, commonParams);
    }

    @Override
    public final void callback(String url, Object obj, AjaxStatus response) {
        JSONObject json = (JSONObject) obj;
        super.callback(url, json, response);

        userContext.saveCookies(response.getCookies(), url);
        try {
            JsonPropertyBinder binder = new JsonPropertyBinder();
            if (json.has("action")) {
                binder.bindJson(json.getJSONObject("action"), this);
            }
            if (json.has("game")) {
                binder.bindJson(json.getJSONObject("game"), gameInfo);
            }
            binder.bindJson(json, this);
            if (dataCallback != null) {
                if (json.has("data")) {
                    binder.bindJson(json.getJSONObject("data"), dataCallback);
                }
                dataCallback.onDataLoaded(json.getInt("error"));
            }
        } catch (Exception ex) {
            if (dataCallback != null) {
                dataCallback.onDataLoaded(-1);
            }
        }
    }

    @JsonProperty("cmd")
    public final void execute(String command) {
        DeepLinkRouter.handleUriString(httpClient.getContext(), command, "server");
    }

    @JsonProperty("game_cube")
    public final void setGameCubeCount(int count) {
        gameInfo.setCubeCount(count);
    }

    @JsonProperty("game_level")
    public final void setGameLevel(int level) {
        gameInfo.setLevel(level);
    }

    @JsonProperty("game_score_level")
    public final void setGameScore(int score) {
        gameInfo.setScore(score);
    }

    @JsonProperty("invite_points")
    public final void setInvitePoints(float points) {
        userContext.setInvitePoints(points);
    }

    @JsonProperty("points")
    public final void setPoints(float points) {
        userContext.setPoints(points);
    }

    @JsonProperty("status")
    public final void setStatus(RewardCounter chances) {
        userContext.setRewardCounter(chances);
    }

    @JsonProperty("user")
    public final void setUser(UserInfo userInfo) {
        userContext.setUserInfo(userInfo);
    }

    /**
     * 显示对话框
     *
     * @param dialog [MUST] 对话框配置参数 {@link DialogInfo}
     */
    @JsonProperty("dialog")
    public final void showDialog(DialogInfo dialog) {
        BaseActivity.showDialog(dialog);
    }

    @JsonProperty("reward")
    public final void showReward(RewardTask rewardTask) {
        TaskLauncher.launch(httpClient.getContext(), rewardTask);
    }

    /**
     * 显示消息条
     *
     * @param toastInfo [option] 消息条参数
     */
    @JsonProperty("toast")
    public final void showToast(ToastInfo toastInfo) {
        BaseActivity.showToastInfo(toastInfo);
    }
}
