package net.caltano.ads.conf;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class AdLoaderTest extends AppTest {

    @Test
    public void bannerShowsInADialog() {
        loginAsGuest();
        open("gyhlzzx://action?target=sign");
        View banner = top().getView().findViewById(R.id.a5);
        assertNotEquals(View.VISIBLE, banner.getVisibility());
        idleFor(1100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(texts(banner).contains("广告 5000000002-1"));
    }

    @Test
    public void showCountsStartEachDayAndLastThroughARestartTheSameDay() throws Exception {
        app().getSharedPreferences("ads", Context.MODE_PRIVATE).edit()
                .putLong("inst_pkg_reset_time", System.currentTimeMillis() - 86400000L)
                .putInt("today_show.reward", 12).commit();
        AdConfig config = AdConfig.getInstance(app());
        assertEquals(0, config.getLevelIndex("reward"));
        config.put("today_show.reward", 12);
        resetSingletons();
        assertEquals(1, AdConfig.getInstance(app()).getLevelIndex("reward"));
    }

    @Test
    public void fallsBackToTheNextBrandWhenOneFails() {
        AdConfig config = AdConfig.getInstance(app());
        config.put("ad_feed_test", "gdt,kuaishou_ex,kuaishou");
        config.put("kuaishou_ex.aid", "0");
        AdLoader loader = AdLoader.create(app(), "feed", "test");
        List<String> results = new ArrayList<>();
        loader.addListener((brand, ok) -> results.add(brand + ":" + ok));
        loader.load();
        idle();
        assertEquals(Arrays.asList("gdt:false", "kuaishou_ex:false", "kuaishou:true"), results);
        assertEquals("kuaishou", loader.pollAd(false).getSdkBrand());
        assertFalse(loader.hasAd("kuaishou"));
    }
}
