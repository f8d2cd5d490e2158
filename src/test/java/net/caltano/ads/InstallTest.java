package net.caltano.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.HashSet;

import net.caltano.eliminate.hud.GameFragment;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class InstallTest extends AppTest {

    private void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager manager = shadowOf(app().getPackageManager());
        manager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        manager.addIntentFilterForActivity(main, filter);
    }

    private Intent started() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void installLaunchesAnInstalledAppReportsItAndTheTasksReload() throws Exception {
        install("com.example.game");
        loginAsGuest();
        open("gyhlzzx://action?target=task");
        waitForRequest("task/list/");
        server.clearRequests();
        open("gyhlzzx://action?target=install&pkg=com.example.game");
        assertEquals("com.example.game", started().getComponent().getPackageName());
        assertEquals("task", waitForRequest("app/inst/finish/").get("from"));
        waitForRequest("task/list/");
    }

    @Test
    public void installOpensTheMarketForAnUnknownApp() {
        launch();
        open("gyhlzzx://action?target=install&pkg=com.example.none");
        assertEquals("market://details?id=com.example.none", started().getDataString());
    }

    @Test
    public void resumeReportsAnAppInstalledSinceAndInstallStartsAStoredIntent() {
        app().getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putStringSet("inst_info_set",
                new HashSet<>(Arrays.asList("com.example.game##Game##ch##https://dl.example/game.apk",
                        "com.example.shop##Shop##ch##https://dl.example/shop.apk"))).commit();
        install("com.example.game");
        launch();
        assertEquals("com.example.game", waitForRequest("app/inst/finish/").get("inst_pkg"));
        assertEquals("check", server.lastRequest("app/inst/finish/").get("from"));
        open("gyhlzzx://action?target=install&pkg=com.example.shop");
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", started().getAction());
        assertEquals("https://dl.example/shop.apk", started().getDataString());
    }
}
