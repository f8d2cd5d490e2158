package net.caltano.eliminate.history;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class HistoryTest extends AppTest {

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    @Test
    public void showsUsableUsedAndPayouts() {
        loginAsGuest();
        // A payout of 0.01元 and a withdrawal of 0.30元.
        RewardTask click = new RewardTask();
        click.setType("click");
        click.setVideo(true);
        new UserApi(app()).onTaskRewarded(click);
        server.givePoints(UserContext.obtainInstance(app()).userInfo.getUid(), 0.5f, 0);
        UserApi api = new UserApi(app());
        Map<String, String> params = api.userContext.getCommonParams();
        params.put("item", "new");
        api.post(ApiUrls.WITHDRAW_EXCHANGE_URL, params);
        waitForRequest("withdraw/exchange/");
        waitForRequest("reward/click/");

        open("gyhlzzx://action?target=games_history");
        waitFor(() -> top() instanceof HistoryFragment && ((RecyclerView) view(R.id.ft)).getAdapter().getItemCount() == 1);
        idleFor(100);
        assertEquals("0.21元", ((TextView) view(R.id.h7)).getText().toString());
        assertEquals("0.3元", ((TextView) view(R.id.h8)).getText().toString());
        View row = ((RecyclerView) view(R.id.ft)).getChildAt(0);
        assertEquals("点击红包", texts(row).get(0));
        TextView points = row.findViewById(R.id.ey);
        assertEquals("+0.01元", points.getText().toString());
        assertEquals(0xff399407, points.getCurrentTextColor());
    }
}
