package net.caltano.conf;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prefs config that also keeps the cookies the server sets, per host.
 */
public class CookieConfig extends PrefsConfig {

    public CookieConfig(Context context, String prefsName) {
        super(context, prefsName);
    }

    private static String cookieKey(String url) {
        return "cookie." + Uri.parse(url).getHost();
    }

    /**
     * The cookies stored for the url's host, by name.
     */
    public final Map<String, String> loadCookies(String url) {
        Map<String, String> cookies = new HashMap<>();
        String stored = getString(cookieKey(url), null);
        if (!TextUtils.isEmpty(stored)) {
            for (String pair : stored.split("; ")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    cookies.put(pair.substring(0, split), pair.substring(split + 1));
                }
            }
        }
        return cookies;
    }

    /**
     * Adds the response's cookies to the ones stored for the url's host; an expired cookie is dropped.
     */
    public final void saveCookies(List<HttpCookie> cookies, String url) {
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        Map<String, String> stored = loadCookies(url);
        for (HttpCookie cookie : cookies) {
            if (cookie.hasExpired()) {
                stored.remove(cookie.getName());
            } else {
                stored.put(cookie.getName(), cookie.getValue());
            }
        }
        StringBuilder value = new StringBuilder();
        for (Map.Entry<String, String> entry : stored.entrySet()) {
            if (value.length() > 0) {
                value.append("; ");
            }
            value.append(entry.getKey()).append('=').append(entry.getValue());
        }
        put(cookieKey(url), value.toString());
    }
}
