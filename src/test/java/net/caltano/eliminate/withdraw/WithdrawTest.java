package net.caltano.eliminate.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppTest {

    private String uid;

    private void openWallet() {
        loginAsGuest();
        uid = UserContext.obtainInstance(app()).userInfo.getUid();
        open("gyhlzzx://action?target=withdraw");
        waitFor(() -> top() instanceof WalletFragment && items().size() == 4);
        idleFor(100);
    }

    private List<WithdrawItem> items() {
        WithdrawItemAdapter adapter = (WithdrawItemAdapter) ((RecyclerView) view(R.id.ft)).getAdapter();
        return adapter.items == null ? Collections.<WithdrawItem>emptyList() : adapter.items;
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The pager's label (the rows have a view of the same id). */
    private String page() {
        return ((TextView) ((View) view(R.id.gp).getParent()).findViewById(R.id.fi)).getText().toString();
    }

    /** Taps "立即提现" and waits until the wallet shows the balance the server leaves. */
    private void exchange(String balance) {
        shadowOf(view(R.id.fe)).checkedPerformClick();
        waitFor(() -> text(R.id.hm).equals(balance));
        idleFor(100);
    }

    @Test
    public void listsItemsAndExchanges() {
        openWallet();
        assertTrue(texts(view(R.id.ft)).containsAll(List.of("0.30元", "新人专享", "1.00元", "通关10关后可提现")));
        assertEquals("余额满0.30元可提现，当前余额0.00元", text(R.id.f5));
        // A disabled option says why when tapped, and stays unselected.
        shadowOf(((RecyclerView) view(R.id.ft)).getLayoutManager().findViewByPosition(1)).checkedPerformClick();
        assertEquals("通关10关后可提现", ShadowToast.getTextOfLatestToast());
        assertTrue(items().get(0).selected);

        List<WithdrawItem> shown = items();
        shadowOf(view(R.id.fe)).checkedPerformClick();
        waitFor(() -> "余额不足，还差0.30元".equals(ShadowToast.getTextOfLatestToast()));
        // The list is loaded again after the exchange's answer.
        waitFor(() -> items() != shown && items().size() == 4);

        server.givePoints(uid, 0.5f, 0);
        exchange("0.2元");
        assertEquals("提现申请已提交，0.30元预计1-3个工作日到账", ShadowToast.getTextOfLatestToast());
        assertEquals(4, items().size());
        assertFalse(items().get(0).enabled);
        assertTrue(texts(view(R.id.ft)).contains("新人专享仅限一次"));

        shadowOf(view(R.id.h6)).checkedPerformClick();
        waitFor(() -> top() instanceof WithdrawRecordFragment && texts(view(R.id.ft)).contains("提现0.30元"));
        assertTrue(texts(view(R.id.ft)).contains("审核中"));
    }

    @Test
    public void recordsPageForwardAndBack() {
        server.setLevelRewardEvery(0);
        openWallet();
        // The game reports level 10 as it does when a level is passed; 1.00元 needs it.
        UserApi api = new UserApi(app());
        Map<String, String> params = api.userContext.getCommonParams();
        params.put("level", "10");
        api.post(ApiUrls.GAME_LEVEL_URL, params);
        waitForRequest("game/level/");
        server.givePoints(uid, 10.3f, 0);
        exchange("10元");
        for (int i = 9; i >= 0; i--) {
            exchange(i + "元");
        }

        open("gyhlzzx://action?target=history");
        waitFor(() -> top() instanceof WithdrawRecordFragment && page().equals("1/2"));
        idleFor(100);
        assertEquals(10, ((RecyclerView) view(R.id.ft)).getAdapter().getItemCount());
        assertEquals("提现1.00元", texts(view(R.id.ft)).get(0));
        assertFalse(view(R.id.gp).isEnabled());

        shadowOf(view(R.id.hk)).checkedPerformClick();
        waitFor(() -> page().equals("2/2"));
        idleFor(100);
        assertEquals("提现0.30元", texts(view(R.id.ft)).get(0));
        assertEquals(1, ((RecyclerView) view(R.id.ft)).getAdapter().getItemCount());
        assertFalse(view(R.id.hk).isEnabled());

        shadowOf(view(R.id.gp)).checkedPerformClick();
        waitFor(() -> page().equals("1/2"));
        assertEquals(10, ((RecyclerView) view(R.id.ft)).getAdapter().getItemCount());
    }
}
