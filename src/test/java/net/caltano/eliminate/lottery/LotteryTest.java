package net.caltano.eliminate.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.util.List;

import net.caltano.conf.user.UserApi;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.eliminate.reward2.RewardAdDialog;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class LotteryTest extends AppTest {

    /** The server's prizes by slot. */
    private static final List<String> PRIZES = List.of("0.005元", "0.01元", "0.02元", "0.03元", "0.05元", "0.08元");

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The angle the wheel rests at, 0-359. */
    private int wheelAngle() {
        Animation spin = view(R.id.fb).getAnimation();
        Transformation t = new Transformation();
        spin.getTransformation(spin.getStartTime() + spin.getDuration() + 1, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
        return (angle + 360) % 360;
    }

    @Test
    public void spinsToTheDrawnSlotUntilNoChancesAreLeft() {
        loginAsGuest();
        open("gyhlzzx://action?target=lottery");
        waitFor(() -> top() instanceof LotteryFragment);
        assertEquals("剩余: 5次", text(R.id.h5));

        for (int left = 4; left >= 0; left--) {
            shadowOf(view(R.id.f0)).checkedPerformClick();
            String remaining = "剩余: " + left + "次";
            // The video, the answer, then the wheel turns for 3 s.
            waitFor(() -> !(top() instanceof LotteryFragment) || text(R.id.h5).equals(remaining));
            idleFor(3500);
            waitFor(() -> top() instanceof RewardAdDialog);
            String result = text(R.id.title);
            assertTrue(result, result.startsWith("恭喜获得 "));
            shadowOf(view(R.id.f0)).checkedPerformClick();
            idleFor(1000);
            assertTrue(top() instanceof LotteryFragment);
            assertEquals(remaining, text(R.id.h5));
            assertEquals(PRIZES.indexOf(result.substring(5)) * 60, wheelAngle());
        }
        assertEquals("明天继续", text(R.id.f1));
        assertFalse(view(R.id.f0).isEnabled());

        server.nextDay();
        new UserApi(app()).reportLaunch();
        waitFor(() -> text(R.id.h5).equals("剩余: 5次"));
        assertEquals("开启转盘", text(R.id.f1));
        assertTrue(view(R.id.f0).isEnabled());
    }

    @Test
    public void leavingAndComingBackMidSpinLetsTheSpinEndOnce() {
        loginAsGuest();
        open("gyhlzzx://action?target=lottery");
        waitFor(() -> top() instanceof LotteryFragment);
        View wheel = view(R.id.fb);
        // The main thread runs one task at a time, so the screen is left once the wheel turns.
        view(R.id.f0).performClick();
        long end = System.currentTimeMillis() + 10000;
        Animation spin;
        while ((spin = wheel.getAnimation()) == null || !spin.hasStarted()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        controller.pause().resume();
        idleFor(3500);
        waitFor(() -> top() instanceof RewardAdDialog);
        shadowOf(view(R.id.f0)).checkedPerformClick();
        idleFor(1000);
        assertTrue(top() instanceof LotteryFragment);
    }
}
