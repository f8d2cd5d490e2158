package net.caltano.conf.link;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.caltano.ui.BaseActivity;
import net.caltano.util.IntentUtil;

/**
 * Opens every link of the app. {@code gyhlzzx://action?target=...} and http(s) links go to the
 * activity ({@link BaseActivity#dispatchDeeplink}); other {@code gyhlzzx://<host>/...} links go to
 * the handler registered for that host; any other link (market:, intent and package URIs) is
 * started as an intent.
 */
public final class DeepLinkRouter {

    public static final String SCHEME = "gyhlzzx";

    private static final Map<String, UriHandler> handlers = new HashMap<>();

    public interface UriHandler {
        int handle(Context context, Uri uri);
    }

    public static void register(String host, UriHandler handler) {
        handlers.put(host, handler);
    }

    /**
     * Opens {@code gyhlzzx://action?target=<target>}; the target may carry more parameters.
     */
    public static void openLink(Context context, String target) {
        handleUri(context, Uri.parse(SCHEME + "://action?target=" + target), "app");
    }

    public static void openLink(Context context, String uri, String from) {
        handleUriString(context, uri, from);
    }

    public static void handleDeepLink(Context context, String uri) {
        handleUriString(context, uri, "app");
    }

    public static void handleUriString(Context context, String uri, String from) {
        if (!TextUtils.isEmpty(uri)) {
            handleUri(context, Uri.parse(uri), from);
        }
    }

    public static void handleUri(Context context, Uri uri, String from) {
        String scheme = uri.getScheme();
        if (SCHEME.equals(scheme) && !"action".equals(uri.getHost())) {
            UriHandler handler = handlers.get(uri.getHost());
            if (handler != null) {
                handler.handle(context, uri);
            }
        } else if (SCHEME.equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
            BaseActivity.dispatchDeeplink(uri, from);
        } else {
            IntentUtil.startIntentUri(context, uri.toString());
        }
    }
}
