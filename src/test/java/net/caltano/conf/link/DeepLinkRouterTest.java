package net.caltano.conf.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.webkit.WebView;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.MainActivity;
import net.caltano.eliminate.web.WebFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class DeepLinkRouterTest extends AppTest {

    @Test
    public void routesAppLinksToTheActivityAndHttpLinksToTheWebPage() {
        MainActivity activity = launch();
        DeepLinkRouter.openLink(activity, "request_permission");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));

        DeepLinkRouter.handleUriString(activity, ApiUrls.HELP_URL, "server");
        idle();
        assertTrue(top() instanceof WebFragment);
        WebView web = top().getView().findViewById(R.id.f9);
        assertEquals(ApiUrls.HELP_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void handsOtherHostsToTheirHandlersAndOtherSchemesToAndroid() {
        MainActivity activity = launch();
        // the launcher shortcut that every launch adds
        assertEquals("clean", activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getId());

        DeepLinkRouter.handleDeepLink(activity, "gyhlzzx://account/set?name=splash_enable&type=bool&value=false");
        assertFalse(UserContext.obtainInstance(activity).getBoolean("splash_enable", true));

        DeepLinkRouter.handleDeepLink(activity, "market://details?id=com.example.app");
        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
        DeepLinkRouter.handleDeepLink(activity, "package:net.caltano.hlzzx#Intent;action="
                + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + ";end");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // nothing to open: no link, an unknown host, an action link without a target
        DeepLinkRouter.handleDeepLink(activity, null);
        DeepLinkRouter.handleDeepLink(activity, "gyhlzzx://nowhere/x");
        DeepLinkRouter.handleDeepLink(activity, "gyhlzzx://action?from=x");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
