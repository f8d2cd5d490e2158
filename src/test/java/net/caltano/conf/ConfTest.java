package net.caltano.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.net.HttpCookie;
import java.util.Arrays;

import net.caltano.conf.link.DeepLinkRouter;
import net.caltano.conf.user.UserContext;

import net.caltano.test.AppTest;

import org.junit.Test;

public class ConfTest extends AppTest {

    @Test
    public void configLinksSetThePrefsOfTheirType() {
        DeepLinkPlug.init();
        PrefsConfig prefs = UserContext.obtainInstance(app());
        set("gyhlzzx://account/set?name=agree&type=bool&value=true");
        set("gyhlzzx://account/set?name=auto_skip&type=int&value=300");
        set("gyhlzzx://account/set?name=rate&type=float&value=0.5");
        set("gyhlzzx://account/set?name=slots_draw&type=string&value=123");
        set("gyhlzzx://account/set?name=odd&type=long&value=1");
        assertTrue(prefs.getBoolean("agree", false));
        assertEquals(300, prefs.getInt("auto_skip", 0));
        assertEquals(0.5f, (Float) prefs.get("rate"), 0);
        assertEquals("123", prefs.getString("slots_draw", null));
        assertNull(prefs.get("odd"));
        // kept across a restart of the app
        assertEquals(300, new PrefsConfig(app(), AppConfig.channel + "user").getInt("auto_skip", 0));
        set("gyhlzzx://account/set?name=slots_draw&type=string");
        assertEquals("none", prefs.getString("slots_draw", "none"));
    }

    @Test
    public void queriesAnswerFromThePrefs() {
        UriConfigHandler handler = new UriConfigHandler() {
            @Override
            protected PrefsConfig createConfig(android.content.Context context) {
                return UserContext.obtainInstance(context);
            }
        };
        UserContext.obtainInstance(app()).put("level_max", 7);
        UserContext.obtainInstance(app()).put("name", "");
        assertEquals(7, handler.handle(app(), Uri.parse("gyhlzzx://account/query?name=level_max")));
        assertEquals(0, handler.handle(app(), Uri.parse("gyhlzzx://account/query?name=name&action=empty")));
        assertEquals(-1, handler.handle(app(), Uri.parse("gyhlzzx://account/query?name=name&action=not_empty")));
    }

    @Test
    public void cookiesAreKeptPerHost() {
        CookieConfig config = UserContext.obtainInstance(app());
        HttpCookie session = new HttpCookie("session", "abc");
        HttpCookie old = new HttpCookie("old", "1");
        config.saveCookies(Arrays.asList(session, old), "http://hlzzx.caltano.example/user/skip/");
        old.setMaxAge(0);
        config.saveCookies(Arrays.asList(old), "http://hlzzx.caltano.example/user/sync/");
        assertEquals("abc", config.loadCookies("http://hlzzx.caltano.example/reward/level/").get("session"));
        assertFalse(config.loadCookies("http://hlzzx.caltano.example/").containsKey("old"));
        assertTrue(config.loadCookies("http://update.caltano.example/hlzzx/latest/").isEmpty());
    }

    @Test
    public void numbersAreShownTimesTenThousandAndInYuan() {
        assertEquals(123, NumberFormatUtil.toScaledInt(0.0123f));
        assertEquals(-123, NumberFormatUtil.toScaledInt(-0.0123f));
        assertEquals("5000", NumberFormatUtil.formatWan(0.5f));
        assertEquals("3万", NumberFormatUtil.formatWan(3.7f));
        assertEquals("1.5元", NumberFormatUtil.formatYuan(1.5f));
        assertEquals("2", NumberFormatUtil.formatTwoDecimals(2.001f));
    }

    private void set(String link) {
        DeepLinkRouter.handleDeepLink(app(), link);
    }
}
