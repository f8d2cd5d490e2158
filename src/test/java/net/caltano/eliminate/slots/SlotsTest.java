package net.caltano.eliminate.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import net.caltano.eliminate.hud.GameFragment;
import net.caltano.eliminate.reward2.RewardAdDialog;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class SlotsTest extends AppTest {

    private static final String[] SYMBOLS = {"ci", "cj", "ck", "cl", "cm", "cn"};

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** What the reel draws, top to bottom. */
    private String reel(int id) {
        View reel = view(id);
        Canvas canvas = new Canvas(Bitmap.createBitmap(reel.getWidth(), reel.getHeight(), Bitmap.Config.ARGB_8888));
        reel.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void showsTheThreeSymbolsDrawn() throws Exception {
        loginAsGuest();
        open("gyhlzzx://action?target=slots");
        waitFor(() -> top() instanceof SlotsFragment);
        shadowOf(view(R.id.f0)).checkedPerformClick();
        // The answer, then the reels turn for 3 s (the last one starts 1 s later).
        waitFor(() -> !(top() instanceof SlotsFragment) || text(R.id.h5).equals("剩余: 4次"));
        idleFor(4500);
        waitFor(() -> top() instanceof RewardAdDialog);
        // The draw as the app received it, the task of the result dialog.
        Field task = RewardAdDialog.class.getDeclaredField("rewardTask");
        task.setAccessible(true);
        List<Integer> drawn = ((SlotsRewardInfo) task.get(top())).getSlots();
        assertTrue(((TextView) view(R.id.title)).getText().toString().startsWith("恭喜获得 "));
        shadowOf(view(R.id.f0)).checkedPerformClick();
        idleFor(1000);
        assertTrue(top() instanceof SlotsFragment);
        int[] reels = {R.id.gq, R.id.gr, R.id.gs};
        for (int i = 0; i < 3; i++) {
            // The middle one of the three it draws is the one shown.
            assertEquals("Bitmap for resource:net.caltano.hlzzx:mipmap/" + SYMBOLS[drawn.get(i)],
                    reel(reels[i]).split("\n")[2]);
        }
        assertEquals("剩余: 4次", text(R.id.h5));
        assertTrue(view(R.id.f0).isEnabled());

        shadowOf(view(R.id.gt)).checkedPerformClick();
        waitFor(() -> top() instanceof SlotsRulesFragment);
    }
}
