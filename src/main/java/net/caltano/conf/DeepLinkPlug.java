package net.caltano.conf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;

import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.user.UserContext;
import net.caltano.util.ViewHelper;

/**
 * Registers the handlers of the app's non-action links:
 * {@code gyhlzzx://account/set?name=&type=&value=} (and /query, /reset) changes the user's prefs,
 * {@code gyhlzzx://system/shortcut_menu?key=&icon=&title=&action=add} adds a launcher shortcut that
 * opens {@code target=<key>}.
 */
public final class DeepLinkPlug {

    public static void init() {
        DeepLinkRouter.register("account", new UriConfigHandler() {
            @Override
            protected PrefsConfig createConfig(Context context) {
                return UserContext.obtainInstance(context);
            }
        });
        DeepLinkRouter.register("system", new DeepLinkRouter.UriHandler() {
            @Override
            public int handle(Context context, Uri uri) {
                if ("/shortcut_menu".equals(uri.getPath()) && "add".equals(uri.getQueryParameter("action"))) {
                    return addShortcut(context, uri.getQueryParameter("key"),
                            uri.getQueryParameter("icon"), uri.getQueryParameter("title"));
                }
                return -1;
            }
        });
    }

    private static int addShortcut(Context context, String key, String icon, String title) {
        if (Build.VERSION.SDK_INT < 25 || TextUtils.isEmpty(key) || TextUtils.isEmpty(title)) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkRouter.SCHEME + "://action?target=" + key))
                .setPackage(context.getPackageName());
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, key)
                .setShortLabel(title)
                .setIntent(intent);
        int iconId = TextUtils.isEmpty(icon) ? 0 : ViewHelper.getMipmapId(context, icon);
        if (iconId != 0) {
            builder.setIcon(Icon.createWithResource(context, iconId));
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager.addDynamicShortcuts(Collections.singletonList(builder.build())) ? 0 : -1;
    }
}
