package net.caltano.conf.user;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.caltano.base.MainApplication;
import net.caltano.conf.AppConfig;
import net.caltano.conf.DataLoadedListener;
import net.caltano.json.JsonProperty;
import net.caltano.stats.AppInfo;
import net.caltano.util.FileUtil;

public class UserContext extends UserConfig {

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$(.*?)\\$");
    public float invitePoints;
    public UserInfo userInfo;
    private List<Object> pendingItems = new ArrayList<>();
    private List<PointsListener> pointsListeners = new ArrayList<>();
    private List<RewardCounterListener> rewardCounterListeners = new ArrayList<>();
    public RewardCounter rewardCounter = new RewardCounter();

    private UserContext(Context context) {
        super(context, AppConfig.channel + "user");
        // 初始化 uuid
        if (TextUtils.isEmpty(getString("uuid", null))) {
            String uuid = FileUtil.readExternalFile(context, "user", "conf.js");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
            }
            put("uuid", uuid);
            // 写入外部配置
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File configFile = MainApplication.getExternalStorageFile("user", "conf.js");
                try {
                    if (!configFile.exists()) {
                        configFile.getParentFile().mkdirs();
                        configFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(configFile);
                    fos.write(uuid.getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.getMessage();
                }

            }

        }
        if (getString("hid", null) == null) {
            put("hid", AppInfo.getHardwareId());
        }
        String uid = getString("uid", null);
        if (uid != null) {
            userInfo = new UserInfo();
            userInfo.setUid(uid);
            userInfo.setUsername(getString("username", null));
            userInfo.setProfilePic(getString("profile", null));
            userInfo.setLevel(getInt("user_level", 0));
        }
    }

    public static String joinList(ArrayList<String> pkgList) {

        int maxSize = pkgList.size();
        if (maxSize >= 10) {
            maxSize = 10;
        }
        String result = pkgList.get(0);
        for (int i = 1; i < maxSize; i++) {
            result += ("," + pkgList.get(i));
        }
        return result;
    }

    public static UserContext obtainInstance(Context context) {
        if (instance == null) {
            instance = new UserContext(context);
        }
        return (UserContext) instance;
    }

    public static ArrayList<String> splitList(String data) {
        ArrayList<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            Collections.addAll(result, data.split(","));
        }
        return result;
    }

    public static boolean isSupported() {
        return true;
    }

    public static HashSet<String> newStringSet() {
        return new HashSet<>();
    }

    private void notifyPointsChanged() {
        for (int i = 0; i < pointsListeners.size(); i++) {
            pointsListeners.get(i).onPointsChanged(userInfo.getPoints());
        }
    }

    @Override
    public final UserEventListener createApi(Context context, DataLoadedListener dataCallback) {
        return new UserApi(context, dataCallback);
    }

    public final void addPointsListener(PointsListener listener) {
        pointsListeners.add(listener);
        listener.onPointsChanged(userInfo.getPoints());
    }

    public final void addRewardCounterListener(RewardCounterListener listener) {
        rewardCounterListeners.add(listener);
    }

    public final void removePointsListener(PointsListener listener) {
        pointsListeners.remove(listener);
    }

    public final void removeRewardCounterListener(RewardCounterListener listener) {
        rewardCounterListeners.remove(listener);
    }

    @Override
    public final void clear() {
        super.clear();
        instance = null;
    }

    @Override
    public final boolean isVideoEnabled() {
        return getBoolean("games_enable", true) && !isExamOrPure();
    }

    @Keep
    public boolean isShareAgentEnabled() {
        return getBoolean("share_agent_enabled", false);
    }

    public final boolean isInviteEnabled() {
        // 不允许审核用户分享
        return getBoolean("invite_enable", true) && !isExamOrPure();
    }

    public final boolean isActivated() {
        return getBoolean("activated", false);
    }

    public final boolean isAgreementViewed() {
        return getBoolean("agreement_viewed", false);
    }

    public final void markAgreementViewed() {
        put("agreement_viewed", true);
    }

    /**
     * Set by the server (account/set) once the account is unfrozen.
     */
    public final boolean isUnfrozen() {
        return getBoolean("unfrozen", false);
    }

    /**
     * No statistics and plugins before the privacy terms are agreed to, nor in review mode.
     */
    public final boolean isRestricted() {
        return !getBoolean("agree", false) || isExamOrPure();
    }

    /**
     * Whether the permissions are asked for right after the privacy terms are agreed to.
     */
    public final boolean requiresPermissions() {
        return getBoolean("require_permissions", false);
    }

    public final boolean isSlotsEnabled() {
        return getBoolean("slots_enable", true) && !isExamOrPure();
    }

    public final String[] getToolApps() {
        return this.getString("tool_apps", "com.kildare.autor").split(",");
    }

    public final String[] getMoneyApps() {
        return this.getString("money_apps", "com.kuaishou.nebula,com.jm.video,com.wuba.town.client,com.jifen.qukan,com.shuqi.controller,com.kuaiyin.player,com.kugou.android.elder,com.wetimetech.dragon,com.wetimetech.pig,com.youtimetech.dragon,net.caltano.pig,net.caltano.tree,com.kuozhan.pig").split(",");
    }

    public final Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", AppConfig.channel);
        params.put("channel", AppInfo.getChannel());
        params.put("brand", Build.BRAND);
        params.put("app_ver", "" + AppInfo.getAppVersion());
        if (userInfo != null) {
            params.put("uid", userInfo.getUid());
        }
        String uuid = (String) get("uuid");
        params.put("uuid", TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid);
        if (isAdFree()) {
            params.put("prue", "" + isAdFree());
        }
        return params;
    }

    public final boolean hasUser() {
        return this.userInfo != null;
    }

    @JsonProperty("invite_points")
    public void setInvitePoints(float points) {
        this.invitePoints = points;
        notifyPointsChanged();
    }

    @JsonProperty("points")
    public void setPoints(float points) {
        userInfo.setPoints(points);
        notifyPointsChanged();
    }

    @JsonProperty("status")
    public void setRewardCounter(RewardCounter counter) {
        this.rewardCounter = counter;
        for (int i = 0; i < rewardCounterListeners.size(); i++) {
            rewardCounterListeners.get(i).onRewardCounterChanged(this.rewardCounter);
        }
    }

    @JsonProperty("user")
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            put("uid", userInfo.getUid());
            put("profile", userInfo.getProfilePic());
            put("username", userInfo.getUsername());
            put("user_level", userInfo.getLevel());
            notifyPointsChanged();
        } else {
            AppInfo.userId = null;
            this.remove("uid");
        }
        for (int i = 0; i < pendingItems.size(); i++) {
            pendingItems.get(i);
        }
    }

    public interface RewardCounterListener {
        void onRewardCounterChanged(RewardCounter counter);
    }

    public interface PointsListener {
        void onPointsChanged(float points);
    }
}
