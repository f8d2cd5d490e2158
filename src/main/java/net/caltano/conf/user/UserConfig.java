package net.caltano.conf.user;

import android.content.Context;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.caltano.conf.CookieConfig;
import net.caltano.conf.DataLoadedListener;
import net.caltano.stats.Logger;

public abstract class UserConfig extends CookieConfig {
    protected static UserConfig instance;

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$(.*?)\\$");

    protected UserConfig(Context context, String configName) {
        super(context, configName);
    }

    public static UserConfig getPrefs() {
        return instance;
    }

    public final String fillPlaceholders(String url) {
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(url);
        while (matcher.find()) {
            String placeHolder = matcher.group(0);
            try {
                url = url.replace(placeHolder, URLEncoder.encode(get(matcher.group(1)).toString(), "utf-8"));
            } catch (Exception e) {
                url = url.replace(placeHolder, "-");
                Logger.error(e);
            }
        }
        return url;
    }

    public abstract <T extends UserEventListener> T createApi(Context context, DataLoadedListener loadedListener);

    public final boolean isAdFree() {
        return this.getBoolean("noad", false) || isExamOrPure();
    }

    public final boolean isFeedEnabled() {
        return getBoolean("feed_enable", true) && !isAdFree();
    }

    public final boolean isBannerEnabled() {
        return getBoolean("banner_enable", true) && !isAdFree();
    }

    public boolean isVideoEnabled() {
        return getBoolean("video_enable", true) && getBoolean("games_enable", false) && !isExamOrPure();
    }

    public final boolean isAutoAgree() {
        return getBoolean("auto_agree", true) && !isExamOrPure();
    }

    public final void enterExamMode() {
        put("exam", true);
    }

    public final boolean isExamOrPure() {
        return getBoolean("exam", false) || getBoolean("pure", false);
    }
}
