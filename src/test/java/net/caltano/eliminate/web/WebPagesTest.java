package net.caltano.eliminate.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import net.caltano.conf.ApiUrls;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPagesTest extends AppTest {

    private String loadedUrl() {
        return shadowOf((WebView) top().getView().findViewById(R.id.f9)).getLastLoadedUrl();
    }

    @Test
    public void helpAndServerLinksOpenInTheAppAndPrivacyPageInWebActivity() {
        loginAsGuest();

        open("gyhlzzx://action?target=help");
        assertTrue(top() instanceof WebFragment);
        assertEquals(ApiUrls.HELP_URL, loadedUrl());
        controller.get().onBackPressed();
        idle();
        assertTrue(top() instanceof GameFragment);

        // a target the app does not know: the server answers with a link to its page
        open("gyhlzzx://action?target=feedback");
        assertEquals("feedback", waitForRequest("hlzzx/deeplink/").get("target"));
        waitFor(() -> top() instanceof WebFragment);
        assertEquals("http://www." + ApiUrls.DOMAIN + "/hlzzx/feedback/", loadedUrl());
        top().getView().findViewById(R.id.title).performClick();
        idle();
        assertTrue(top() instanceof GameFragment);
        assertFalse(controller.get().isFinishing());

        open("gyhlzzx://action?target=privacy_page");
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(),
                page.resolveActivity(app().getPackageManager()).getClassName());
        assertEquals(ApiUrls.PRIVACY_URL, page.getDataString());
    }

    @Test
    public void webActivityShowsAnotherAppsLinkAndItsTitleClosesIt() {
        String url = "http://example.com/page";
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        WebView webView = activity.findViewById(R.id.f9);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.findViewById(R.id.title).performClick();
        assertTrue(activity.isFinishing());
    }
}
