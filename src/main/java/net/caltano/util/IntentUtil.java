package net.caltano.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.caltano.stats.Logger;

/**
 * Starts activities from intents, links and package names.
 */
public final class IntentUtil {

    /**
     * Parses a link: an intent URI ({@code intent:...} or {@code ...#Intent;...;end}) or a plain link to view.
     */
    private static Intent parseUri(String uri) throws Exception {
        if (uri.startsWith("intent:")) {
            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } else if (uri.contains("#Intent;")) {
            return Intent.parseUri(uri, 0);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static boolean startActivitySafe(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public static void startActivityOfClass(Context context, Class<?> cls) {
        startActivitySafe(context, new Intent(context, cls));
    }

    public static void startIntentUri(Context context, String uri) {
        try {
            startActivitySafe(context, parseUri(uri));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Whether the link parses and an installed activity can open it; the caller opens it.
     */
    public static boolean startParsedUri(Context context, String uri) {
        try {
            return parseUri(uri).resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Views the link in the given package only, or in any app when the package is null.
     */
    public static boolean openUriForPackage(Context context, String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        return startActivitySafe(context, intent);
    }

    public static boolean launchPackage(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        return intent != null && startActivitySafe(context, intent);
    }
}
