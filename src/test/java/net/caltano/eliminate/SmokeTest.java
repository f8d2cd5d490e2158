package net.caltano.eliminate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;

import net.caltano.eliminate.account.LoginFragment;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SmokeTest extends AppTest {
    @Test
    public void launches() {
        launch();
        assertTrue(top() instanceof LoginFragment);
        top().getView().findViewById(R.id.gj).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + dialog + " " + texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(net.caltano.base.R.id.yes).performClick();
        idle();
        top().getView().findViewById(R.id.gj).performClick();
        waitFor(() -> top() instanceof GameFragment);
        idleFor(2000);
        System.out.println("REQ " + server.requests());
        System.out.println(texts(controller.get().getWindow().getDecorView()));
    }
}
