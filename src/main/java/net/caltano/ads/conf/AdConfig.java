/*
 * Holds the ad settings of the process in one instance over a cookie-backed store named "ads",
 * seeded with default slot lists and per-network ids. resolveAdId builds each lookup key, falling
 * back from a type-specific key to a generic one and rotating '|'-separated values by launch
 * count. Daily show counters feed getLevelIndex. resetIfNewDay rolls them over once per day and
 * also clears the cached installed-package map and its stored set. The public getters call
 * resetIfNewDay first, so the state they read always reflects the current day.
 */
package net.caltano.ads.conf;

import android.content.Context;
import android.text.TextUtils;

import com.dorvalio.sdk.IAdSdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.caltano.base.MainApplication;
import net.caltano.conf.AppConfig;
import net.caltano.conf.CookieConfig;
import net.caltano.util.FileUtil;
import net.caltano.util.PackedInfo;
import net.caltano.util.TimeUtils;

/**
 * 广告配置
 */
public final class AdConfig extends CookieConfig {

    /**
     * Created on the first getInstance call and reused after that, so later Context arguments are
     * ignored.
     */
    private static AdConfig instance = null;
    /**
     * Built on first use by getInstance... (getInstalledPackages), keyed by PackedInfo.firstPart,
     * and replaced by an empty map in clearInstalledCache.
     */
    public Map<String, PackedInfo> installedPackages;
    /**
     * Day of the last rollover, restored from inst_pkg_reset_time in the constructor and compared
     * in resetIfNewDay.
     */
    private Date lastResetDate = new Date();
    /**
     * Set to null together with the installed cache.
     */
    public String lastResolved;
    public Map<String, String> overrides;

    /**
     * Keys follow the shapes resolveAdId builds: ad_<tag> holds slot lists, and
     * <brand>[_<type>].sid or .aid holds ids.
     */
    private AdConfig(Context context) {
        super(context, "ads");

        // A slot list is comma-separated brands, with '!' separating groups (see getAdSlots); this
        // default is one group of three brands.
        putDefault("ad_banner", "gromore_banner,kuaishou,gdt");

        putDefault("ad_inter", "gromore_inter");

        // Thresholds for getLevelIndex: with "10,60", a count below 10 gives level 0 and every
        // higher count gives level 1.
        putDefault("level.reward", "10,60");
        putDefault("ad_reward", AppConfig.I);

        putDefault("baidu_reward.sid", AppConfig.H);
        putDefault("baidu_reward.aid", AppConfig.K);
        putDefault("gdt_reward.sid", AppConfig.G);
        putDefault("gdt_reward.aid", AppConfig.L);
        putDefault("kuaishou_reward.sid", AppConfig.F);
        putDefault("kuaishou_reward.aid", AppConfig.M);
        putDefault("toutiao_reward.sid", AppConfig.E);
        putDefault("toutiao_reward.aid", AppConfig.J);

        putDefault("ad_feed", AppConfig.N);
        putDefault("baidu.sid", AppConfig.H);
        putDefault("baidu.aid", AppConfig.P);
        putDefault("gdt_ex.sid", AppConfig.G);
        putDefault("gdt_ex.aid", AppConfig.Q);

        putDefault("gdt.sid", AppConfig.G);
        putDefault("gdt.aid", AppConfig.R);

        putDefault("toutiao_ex.sid", AppConfig.E);
        putDefault("toutiao_ex.aid", AppConfig.O);
        putDefault("toutiao.sid", AppConfig.E);
        putDefault("toutiao.aid", AppConfig.O);
        putDefault("kuaishou.sid", AppConfig.F);
        putDefault("kuaishou.aid", AppConfig.S);

        putDefault("ad_splash", AppConfig.T);

        putDefault("ad_splash_default", "kuaishou");
        putDefault("baidu_splash.sid", AppConfig.H);
        putDefault("baidu_splash.aid", AppConfig.V);
        putDefault("gdt_splash.sid", AppConfig.G);
        putDefault("gdt_splash.aid", AppConfig.W);
        putDefault("toutiao_splash.sid", AppConfig.E);
        putDefault("toutiao_splash.aid", AppConfig.U);
        putDefault("kuaishou_splash.sid", AppConfig.F);
        putDefault("kuaishou_splash.aid", AppConfig.X);

        putDefault("gdt_banner.sid", AppConfig.G);
        putDefault("gdt_banner.aid", AppConfig.Z);
        putDefault("toutiao_banner.sid", AppConfig.E);
        putDefault("toutiao_banner.aid", AppConfig.Y);

        putDefault("gromore_ex.sid", AppConfig.E);
        putDefault("gromore_ex.aid", AppConfig.A);
        putDefault("gromore_reward.sid", AppConfig.E);
        putDefault("gromore_reward.aid", AppConfig.z);
        putDefault("gromore_banner.sid", AppConfig.E);
        putDefault("gromore_banner.aid", AppConfig.B);
        putDefault("gromore_inter.sid", AppConfig.E);
        putDefault("gromore_inter.aid", AppConfig.D);
        putDefault("gromore_splash.sid", AppConfig.E);
        putDefault("gromore_splash.aid", AppConfig.C);

        putDefault("ad_alert", "never");

        // Read only once, when the single instance is built.
        IAdSdk.sSkipEnabled = getBoolean("skip_enabled", false);

        // If the stored time is missing or not positive, lastResetDate stays at now and is stored,
        // so the first resetIfNewDay in this process does no daily reset but a later day's does.
        Long resetTime = (Long) cache.get("inst_pkg_reset_time");
        long resetTimeStamp = resetTime == null ? -1L : resetTime;
        if (resetTimeStamp > 0L) {
            lastResetDate.setTime(resetTimeStamp);
        } else {
            put("inst_pkg_reset_time", lastResetDate.getTime());
        }
    }

    /**
     * Example: getAid("gdt", "reward") tries "gdt_reward.aid" and then "gdt.aid". An empty type or
     * postfix adds nothing to the key.
     */
    private String resolveAdId(String prefix, String type, String postfix) {
        String adId;
        if (!TextUtils.isEmpty(type)) type = "_" + type;
        if (!TextUtils.isEmpty(postfix) && postfix.charAt(0) != '.') postfix = "." + postfix;
        String fullKey = prefix + type + postfix;
        adId = (String) get(fullKey);
        if (adId == null) {
            fullKey = prefix + postfix;
            adId = (String) get(fullKey);
        }
        // several ids separated by '|' are rotated by launch count
        if (adId != null && adId.contains("|")) {
            String[] split = adId.split("\\|");
            int launchCount = getInt("launchCount", 0);
            // Example: "a|b|c" with launchCount 4 gives index 4 % 3 = 1, so "b" is returned.
            int index = launchCount % split.length;
            adId = split[index];
        }
        return adId;
    }

    public static AdConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfig(context);
        }
        return instance;
    }

    /**
     * Returns the index of the first threshold in level.<typeName> that today_show.<typeName> has
     * not reached, or the last index once all are reached. Without a level key the result is 0. A
     * threshold that fails to parse before a match leaves the last index.
     */
    public final int getLevelIndex(String typeName) {
        resetIfNewDay();
        int index = 0;
        String level = getString("level." + typeName, null);
        if (!TextUtils.isEmpty(level)) {
            try {
                int count = getInt("today_show." + typeName, 0);
                String[] split = level.split(",");
                index = split.length - 1;
                for (int i = 0; i < split.length; i++) {
                    if (count < Integer.parseInt(split[i])) {
                        index = i;
                        break;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return index;
    }

    /**
     * Daily rollover, run at most once per calendar day per process. The installed cache is
     * cleared before inst_pkg_reward is copied to inst_pkg_yesterday. Only the reward and feed
     * counters are zeroed. lastResetDate is stored, so a later process keeps today's counters.
     */
    public final void resetIfNewDay() {
        // Only runs when TimeUtils.isToday reports that lastResetDate is not today.
        if (!TimeUtils.isToday(lastResetDate)) {
            lastResetDate = new Date();
            put("inst_pkg_reset_time", lastResetDate.getTime());
            clearInstalledCache();
            put("inst_pkg_yesterday", get("inst_pkg_reward"));
            put("today_show.reward", 0);
            put("today_show.feed", 0);
        }
    }

    /**
     * Example: "a,b!c" gives {{"a","b"},{"c"}}. The '|' rotation is applied before the '!' split.
     */
    public final String[][] getAdSlots(String tag, String type) {
        String[] rawSlots = resolveAdId("ad_" + tag, type, "").split("!");
        String[][] slots = new String[rawSlots.length][];
        for (int i = 0; i < rawSlots.length; i++) {
            slots[i] = rawSlots[i].split(",");
        }
        return slots;
    }

    /**
     * Tries "ad_alert_<type>" before "ad_alert", whose default is "never".
     */
    public final String getAlert(String type) {
        return resolveAdId("ad_alert", type, "");
    }

    public final String getSid(String tag, String type) {
        return resolveAdId(tag, type, ".sid");
    }

    /**
     * Returns the live field, not a copy. On a new day it comes back empty because the rollover
     * clears it. Entries with a null firstPart are skipped, and when firstPart repeats, the entry
     * iterated last wins.
     */
    public final Map<String, PackedInfo> getInstalledPackages() {
        resetIfNewDay();
        if (installedPackages == null) {
            installedPackages = new HashMap<>();
            Set<String> pkgSet = (Set<String>) get("inst_info_set");
            if (pkgSet != null && !pkgSet.isEmpty()) {
                Iterator<String> it = pkgSet.iterator();
                while (it.hasNext()) {
                    PackedInfo packed = new PackedInfo(it.next());
                    if (packed.firstPart != null) {
                        installedPackages.put(packed.firstPart, packed);
                    }
                }
            }
        }
        return installedPackages;
    }

    public final String getAid(String tag, String type) {
        return resolveAdId(tag, type, ".aid");
    }

    /**
     * Also deletes the external "ads" directory, so cached files go along with the package set.
     */
    public final void clearInstalledCache() {
        lastResolved = null;
        this.installedPackages = new HashMap<>();
        remove("inst_info_set");
        FileUtil.deleteRecursively(MainApplication.getExternalFile("ads"));
    }

    @Override
    public final void init() {
        // The loader reset comes after the superclass init.
        super.init();
        // 重置加载器
        AdLoader.reset();
    }
}
