package net.caltano.reward.unfreeze;

import static org.junit.Assert.*;

import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.eliminate.reward2.RewardAdDialog;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class UnfreezeTest extends AppTest {

    @Test
    public void videoPostsUnfreezeAndTheResultShows() {
        loginAsGuest();
        open("gyhlzzx://action?target=unfreeze");
        assertTrue(top() instanceof UnfreezeFragment);
        top().getView().findViewById(R.id.unfreeze_video).performClick();
        assertEquals("true", waitForRequest("unfreeze/").get("video"));
        waitFor(() -> top() instanceof RewardAdDialog);
        assertTrue(texts(top().getView()).get(1).startsWith("解冻成功 +"));
        assertTrue(UserContext.obtainInstance(app()).isUnfrozen());
        top().getView().findViewById(R.id.f0).performClick();
        idle();
        assertTrue(top() instanceof GameFragment);
    }
}
