package net.caltano.ads;

import android.content.Context;

import com.dorvalio.sdk.server.OnPkgInstalledListener;

import java.util.ArrayList;
import java.util.List;

import net.caltano.ads.conf.AdConfig;
import net.caltano.conf.user.UserApi;

/**
 * Follows the apps installed from ads and tasks: an install is reported to the server once, and
 * the listeners hear of it.
 */
public final class AdManager {

    private static AdManager instance;

    public final List<OnPkgInstalledListener> pkgInstalledListeners = new ArrayList<>();

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void reportInstalled(Context context, String pkg, String from) {
        AdConfig.getInstance(context).getInstalledPackages().remove(pkg);
        new UserApi(context).onInstalled(pkg, from);
        for (OnPkgInstalledListener listener : new ArrayList<>(pkgInstalledListeners)) {
            listener.onPkgInstalled(context, pkg);
        }
    }
}
