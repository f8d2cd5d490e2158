package net.caltano.eliminate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import com.dorvalio.sdk.IAdSdk;

import net.caltano.conf.game.GameState;
import net.caltano.eliminate.connect.ConnectFragment;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.stats.AppInfo;
import net.caltano.test.AppTest;
import net.caltano.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /** The app started again in the same process, as after leaving it. */
    private MainActivity relaunch() {
        controller.pause().stop().destroy();
        controller = null;
        return launch();
    }

    @Test
    public void aFailedSyncOpensTheRetryScreenAndASuccessfulRetryClosesIt() throws Exception {
        loginAsGuest();
        int port = server.getPort();
        server.stop();
        relaunch();
        idleFor(200);
        waitFor(() -> top() instanceof ConnectFragment);

        top().getView().findViewById(R.id.g6).performClick();
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        server.start(port);
        top().getView().findViewById(R.id.g6).performClick();
        waitFor(() -> top() instanceof GameFragment);
    }

    @Test
    public void aSyncFailingAfterTheLoadingEndedShowsTheGuideOnlyOnce() {
        loginAsGuest();
        idleFor(1000);
        relaunch();
        GameState state = GameState.getInstance(app());
        // the server answers nothing while its lock is held; stopping it then fails the sync
        synchronized (server) {
            idleFor(1000);
            int hinted = 0;
            while (!state.cubes[hinted / 10][hinted % 10].selected) {
                hinted++;
            }
            RecyclerView board = top().getView().findViewById(R.id.ft);
            board.findViewHolderForAdapterPosition(hinted).itemView.performClick();
            server.stop();
        }
        waitFor(() -> top() instanceof ConnectFragment);
        for (int i = 0; i < 100; i++) {
            assertFalse("cell " + i, state.cubes[i / 10][i % 10].selected);
        }
    }

    @Test
    public void theSplashShowsItsAdOnTheNextLaunchAndCloses() {
        loginAsGuest();
        Intent splash = shadowOf(relaunch()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        waitForRequest("hlzzx/active/");

        ActivityController<SplashActivity> ad = Robolectric.buildActivity(SplashActivity.class, splash).setup();
        idleFor(500);
        assertTrue(((android.view.ViewGroup) ad.get().findViewById(R.id.splash_container)).getChildCount() > 0);
        assertFalse(ad.get().isFinishing());
        idleFor(3000);
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void theSplashClosesAfterFourSecondsWhenNoAdComes() {
        loginAsGuest();
        net.caltano.ads.conf.AdConfig.getInstance(app()).put("kuaishou_splash.aid", "0");
        Intent splash = shadowOf(relaunch()).getNextStartedActivity();
        ActivityController<SplashActivity> ad = Robolectric.buildActivity(SplashActivity.class, splash).setup();
        idleFor(3900);
        assertFalse(ad.get().isFinishing());
        idleFor(200);
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void backClosesTheDialogThenAsksOnceThenExits() {
        loginAsGuest();
        open("gyhlzzx://action?target=clean");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("清理完毕！"));
        controller.get().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        controller.get().onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anOlderActivityDestroyedLateLeavesTheNewOneInCharge() {
        loginAsGuest();
        ActivityController<MainActivity> older = controller;
        older.get().finish();
        controller = null;
        MainActivity newer = launch();
        older.pause().stop().destroy();
        assertEquals(newer, BaseActivity.getInstance());
        assertEquals(newer, IAdSdk.getActivity());
        BaseActivity.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedPermissionsLoadTheDeviceId() {
        MainActivity activity = launch();
        assertNull(AppInfo.getDeviceId());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("861234567890123", AppInfo.getDeviceId());
    }
}
