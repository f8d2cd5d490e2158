package net.caltano.conf.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;

import java.io.File;

import net.caltano.base.R;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.test.AppTest;
import net.caltano.util.ApkInstaller;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTest {

    private void guest() {
        loginAsGuest();
        waitFor(() -> UserContext.obtainInstance(app()).getInt("time_update", 0) > 0);
    }

    /** The shown dialog that offers an update, or null. */
    private Dialog offer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("立即更新")) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedAndItsButtonDownloadsAndInstallsIt() {
        server.setLatestVersion(2, "1.1.0");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        guest();
        waitFor(() -> offer() != null);
        Dialog dialog = offer();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本 v1.1.0"));

        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String apk = server.lastRequest("hlzzx/apk/2.apk").host();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = ApkInstaller.getApkFile(app(), "http://" + apk + "/hlzzx/apk/2.apk");
        assertTrue(file.length() > 0);
        ProgressBar progress = dialog.findViewById(R.id.progress);
        assertEquals(file.length(), progress.getProgress());
        assertEquals(file.length(), progress.getMax());
    }

    @Test
    public void noOfferWhenNothingIsNewerAndUpdateAsksForStorageFirst() {
        guest();
        idle();
        assertNull(offer());

        open("gyhlzzx://action?target=update");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("升级需要读写SD卡的权限"));
        server.clearRequests();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForRequest("hlzzx/latest/");
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
