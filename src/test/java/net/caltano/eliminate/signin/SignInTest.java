package net.caltano.eliminate.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.caltano.eliminate.hud.GameFragment;
import net.caltano.eliminate.reward2.RewardAdDialog;
import net.caltano.eliminate.reward2.RewardCountdownFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class SignInTest extends AppTest {

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private View day(int index) {
        return ((RecyclerView) view(R.id.ft)).getLayoutManager().findViewByPosition(index);
    }

    @Test
    public void showsTheDaysAndClaimsTodayAfterTheVideo() {
        loginAsGuest();
        open("gyhlzzx://action?target=sign");
        waitFor(() -> top() instanceof SignInFragment && ((TextView) view(R.id.f0)).getText().equals("签到"));
        idleFor(100);
        assertEquals(7, ((RecyclerView) view(R.id.ft)).getAdapter().getItemCount());
        assertTrue(day(0).findViewById(R.id.g6).isEnabled());
        assertFalse(day(1).findViewById(R.id.g6).isEnabled());
        assertEquals(View.VISIBLE, day(0).findViewById(R.id.ey).getVisibility());

        shadowOf(view(R.id.f0)).checkedPerformClick();
        waitFor(() -> top() instanceof RewardCountdownFragment);
        shadowOf(view(R.id.f0)).checkedPerformClick();
        waitFor(() -> top() instanceof RewardAdDialog);
        assertEquals("true", server.lastRequest("reward/sign/").get("video"));
        assertEquals("签到成功 +0.02元", ((TextView) view(R.id.title)).getText().toString());

        open("gyhlzzx://action?target=back");
        waitFor(() -> top() instanceof SignInFragment);
        idleFor(100);
        TextView button = (TextView) view(R.id.f0);
        assertEquals("已签到", button.getText().toString());
        assertFalse(button.isEnabled());
        assertTrue(day(0).findViewById(R.id.g6).isSelected());
        assertEquals(View.GONE, day(0).findViewById(R.id.ey).getVisibility());
        assertFalse(day(1).findViewById(R.id.g6).isSelected());
    }
}
