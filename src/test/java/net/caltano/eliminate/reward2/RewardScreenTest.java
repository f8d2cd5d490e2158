package net.caltano.eliminate.reward2;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import net.caltano.ads.conf.AdConfig;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

public class RewardScreenTest extends AppTest {

    private void tap(int id) {
        top().getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void levelRewardPlaysVideoPostsAndShowsThePaidPoints() {
        loginAsGuest();
        open("gyhlzzx://action?target=reward&type=level&video=true");
        assertTrue(top() instanceof RewardCountdownFragment);
        tap(R.id.f0);
        GameServer.Request request = waitForRequest("reward/level/");
        assertEquals("true", request.get("video"));
        assertNotNull(request.get("ecpm"));
        waitFor(() -> top() instanceof RewardAdDialog);
        assertEquals("通关红包 +0.062元", ((TextView) top().getView().findViewById(R.id.title)).getText().toString());
        assertEquals(0.062f, UserContext.obtainInstance(app()).userInfo.getPoints(), 1e-6);
        tap(R.id.f0);
        idleFor(500);
        assertTrue(top() instanceof GameFragment);
    }

    @Test
    public void withNoAdTheRequestSaysSoOnceAndStopsAfterItsReloads() {
        AdConfig.getInstance(app()).put("kuaishou_reward.aid", "0");
        loginAsGuest();
        open("gyhlzzx://action?target=reward&type=level&video=true");
        RewardCountdownFragment screen = (RewardCountdownFragment) top();
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.f0);
        idleFor(10000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(screen.mAdController.handler.hasMessages(0));
        assertNull(server.lastRequest("reward/level/"));
    }

    @Test
    public void freeTaskPostsWithoutVideo() {
        loginAsGuest();
        open("gyhlzzx://action?target=reward&type=click&free=true&video=true");
        RewardCountdownFragment screen = (RewardCountdownFragment) top();
        assertEquals("无需看视频", ((TextView) screen.getView().findViewById(R.id.f0)).getText().toString());
        tap(R.id.f0);
        GameServer.Request request = waitForRequest("reward/click/");
        assertEquals("false", request.get("video"));
        assertEquals("true", request.get("free"));
        assertNull(screen.mAdController.rewardAd);
    }

    @Test
    public void countdownCloseAfterThreeSecondsOnlyWithCloseEnable() {
        loginAsGuest();
        open("gyhlzzx://action?target=reward&type=pop&video=true");
        idleFor(3100);
        View below = top().getView().findViewById(R.id.ah);
        assertFalse(below.hasOnClickListeners());
        controller.get().onBackPressed();
        idle();
        assertTrue(top() instanceof RewardCountdownFragment);
        tap(R.id.ag);
        assertTrue(top() instanceof GameFragment);

        open("gyhlzzx://account/set?name=close_enable&type=bool&value=true");
        open("gyhlzzx://action?target=reward&type=pop&video=true");
        idleFor(2000);
        tap(R.id.ah);
        assertTrue(top() instanceof RewardCountdownFragment);
        idleFor(1200);
        tap(R.id.ah);
        assertTrue(top() instanceof GameFragment);
    }

    @Test
    public void noAdsOpensTheScreenWithoutCountdown() {
        loginAsGuest();
        open("gyhlzzx://action?target=noad");
        ShadowDialog.getLatestDialog().findViewById(net.caltano.base.R.id.yes).performClick();
        idle();
        assertTrue(UserContext.obtainInstance(app()).isAdFree());
        open("gyhlzzx://action?target=reward&type=level&video=true");
        assertTrue(top() instanceof RewardSimpleFragment);
    }
}
