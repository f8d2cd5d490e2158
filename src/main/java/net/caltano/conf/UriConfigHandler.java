/*
 * Answers config commands delivered as URIs through DeepLinkRouter. The path picks an operation on
 * a PrefsConfig supplied by the subclass through createConfig, and the returned int reports the
 * outcome, with 0 meaning success.
 */
package net.caltano.conf;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import net.caltano.conf.link.DeepLinkRouter;

public abstract class UriConfigHandler implements DeepLinkRouter.UriHandler {

    /**
     * Handles /query, /reset and /set config requests.
     *
     * @return 0 on success, otherwise the queried int value or -1
     */
    @Override
    public final int handle(Context context, Uri uri) {
        PrefsConfig config = createConfig(context);
        String name = uri.getQueryParameter("name");
        // result stays -1 unless a queried Integer is returned. success overrides it with 0, so a
        // stored 0 also reads as success.
        int result = -1;
        boolean success = false;

        // Any other path leaves both values unchanged and returns -1.
        switch (uri.getPath()) {
            case "/query":
                // The value is read from the cache only. A Boolean answers through success itself,
                // so a stored false returns -1.
                Object obj = config.get(name);
                if (obj instanceof Boolean) {
                    success = (boolean) obj;
                } else if (obj instanceof Integer) {
                    result = (int) obj;
                } else if (obj instanceof String || obj == null) {
                    String action = uri.getQueryParameter("action");
                    // With no action, or with an unknown one, no case matches and the query
                    // returns -1.
                    switch (TextUtils.isEmpty(action) ? "" : action) {
                        case "empty":
                            success = TextUtils.isEmpty((String) obj);
                            break;
                        case "not_empty":
                            success = !TextUtils.isEmpty((String) obj);
                            break;
                        case "null":
                            success = obj == null;
                            break;
                        case "not_null":
                            success = obj != null;
                            break;
                        case "equals":
                            // equals and not_equals require the value parameter to be present.
                            // With value "a", equals succeeds only when the stored string is "a".
                            success = uri.getQueryParameter("value").equals(obj);
                            break;
                        case "not_equals":
                            success = !uri.getQueryParameter("value").equals(obj);
                            break;
                    }
                }
                break;
            case "/reset":
                config.init();
                break;
            case "/set":
                String type = uri.getQueryParameter("type");
                if (!TextUtils.isEmpty(type)) {
                    String value = uri.getQueryParameter("value");
                    switch (type) {
                        case "string":
                            config.put(name, value);
                            success = true;
                            break;
                        case "int":
                            // Numeric types are parsed from the value text. For example,
                            // /set?name=k&type=int&value=5 stores Integer 5 and returns 0.
                            config.put(name, Integer.valueOf(value));
                            success = true;
                            break;
                        case "float":
                            config.put(name, Float.valueOf(value));
                            success = true;
                            break;
                        case "double":
                            config.put(name, Double.valueOf(value));
                            success = true;
                            break;
                        case "bool":
                            // Here success is the parsed boolean, so storing false returns -1 even
                            // though the write happened.
                            config.put(name, success = Boolean.valueOf(value));
                            break;
                    }
                }
                break;
        }

        return success ? 0 : result;
    }

    protected abstract PrefsConfig createConfig(Context context);
}
