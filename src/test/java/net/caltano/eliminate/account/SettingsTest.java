package net.caltano.eliminate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;
import java.util.List;

import net.caltano.conf.game.SoundManager;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    private View settings() {
        loginAsGuest();
        open("gyhlzzx://action?target=settings");
        waitFor(() -> top() instanceof SettingsFragment);
        return top().getView();
    }

    private Dialog dialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsShowTheUserAndTheMusicToggleStopsTheGamesMusic() {
        View view = settings();
        UserContext prefs = UserContext.obtainInstance(app());
        assertTrue(texts(view).containsAll(List.of(prefs.userInfo.getUsername(), prefs.userInfo.getCode())));
        SoundManager sound = SoundManager.getInstance(app());
        assertTrue(sound.bgmPlayer.isPlaying());

        view.findViewById(R.id.hf).performClick();
        assertEquals("关", ((TextView) view.findViewById(R.id.hf)).getText().toString());
        assertFalse(sound.bgmPlayer.isPlaying());
        assertFalse(prefs.getBoolean("enabled_bgm", true));
        controller.pause().resume();
        assertFalse(sound.bgmPlayer.isPlaying());

        view.findViewById(R.id.hg).performClick();
        assertFalse(sound.soundEnabled || prefs.getBoolean("enabled_sound", true));
    }

    @Test
    public void versionLabelChecksForAnUpdateOnTheFirstTapAndShowsTheDebugDialogOnTheSixth() {
        View version = settings().findViewById(R.id.hj);
        server.clearRequests();
        version.performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        dialog("Uid:" + UserContext.obtainInstance(app()).userInfo.getUid());
        assertEquals(1, server.requests().stream().filter(r -> r.path().endsWith("latest")).count());
    }

    @Test
    public void cancellationShowsTheServersConfirmDialogAndRecallBringsTheAccountBack() {
        settings().findViewById(R.id.hh).performClick();
        waitForRequest("user/cancellation/");
        dialog("注销账户").findViewById(R.id.yes).performClick();
        waitForRequest("user/cancellation/confirm/");
        // Its other button opens sign_out, which ends the process.
        dialog("账户已注销").findViewById(R.id.yes).performClick();
        waitForRequest("user/recall/");
        waitFor(() -> "已撤销注销".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signOutClearsTheUserSoTheNextStartShowsTheLoginScreen() throws Exception {
        loginAsGuest();
        // sign_out ends the process: the exit is stopped so the tests' JVM goes on.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            open("gyhlzzx://action?target=sign_out");
            fail("the process goes on");
        } catch (SecurityException exit) {
            assertTrue(controller.get().isFinishing());
        } finally {
            System.setSecurityManager(previous);
        }
        assertFalse(UserContext.obtainInstance(app()).hasUser());
        controller.pause().stop().destroy();
        resetSingletons();
        launch();
        assertTrue(top() instanceof LoginFragment);
    }
}
