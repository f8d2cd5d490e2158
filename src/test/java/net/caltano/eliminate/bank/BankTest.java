package net.caltano.eliminate.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.UserApi;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.eliminate.reward2.RewardAdDialog;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class BankTest extends AppTest {

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        View view = top().getView().findViewById(id);
        shadowOf(view).checkedPerformClick();
        idle();
    }

    /** A guest login, also again for the next day's state; its loading and sync run to the end. */
    private void login() {
        open("gyhlzzx://action?target=skip");
        waitFor(() -> top() instanceof GameFragment);
        idleFor(400);
        waitForAnswers();
    }

    @Test
    public void claimsWhenUsableAndWaitsForTomorrowOtherwise() {
        launch();
        login();
        // A video reward puts half of it into the bank (0.01元 -> 0.005元).
        RewardTask click = new RewardTask();
        click.setType("click");
        click.setVideo(true);
        new UserApi(app()).onTaskRewarded(click);
        waitForRequest("reward/click/");

        open("gyhlzzx://action?target=bank");
        waitFor(() -> top() instanceof BankFragment && text(R.id.ey).equals("50"));
        assertEquals("明日可领", text(R.id.f1));
        tap(R.id.f0);
        assertNull(server.lastRequest("reward/bank/"));
        open("gyhlzzx://action?target=back");

        server.nextDay();
        login();
        open("gyhlzzx://action?target=bank");
        waitFor(() -> top() instanceof BankFragment && text(R.id.f1).equals("领取"));
        assertEquals("50", text(R.id.ey));
        tap(R.id.f0);
        waitFor(() -> top() instanceof RewardAdDialog);
        assertEquals("存钱罐领取 0.005元", text(R.id.title));
        open("gyhlzzx://action?target=back");
        waitFor(() -> top() instanceof BankFragment);
        assertEquals("明日可领", text(R.id.f1));
        assertEquals("0", text(R.id.ey));
    }
}
