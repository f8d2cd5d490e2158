package net.caltano.eliminate.hud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltano.conf.game.GameState;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.bank.BankFragment;
import net.caltano.eliminate.lottery.LotteryFragment;
import net.caltano.eliminate.reward2.RewardCountdownFragment;
import net.caltano.eliminate.account.SettingsFragment;
import net.caltano.eliminate.signin.SignInFragment;
import net.caltano.eliminate.task.TaskFragment;
import net.caltano.eliminate.withdraw.WalletFragment;
import net.caltano.hlzzx.R;
import net.caltano.reward.BaseRewardFragment;
import net.caltano.reward.unfreeze.UnfreezeFragment;
import net.caltano.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

public class GameFragmentTest extends AppTest {

    private GameState state;
    private View root;

    @Before
    public void login() {
        loginAsGuest();
        idleFor(1000);
        state = GameState.getInstance(app());
        root = top().getView();
    }

    /** Empties the board, then puts a cube of that kind at each position (row * 10 + column). */
    private void set(int type, int... positions) {
        for (int position : positions) {
            state.cubes[position / 10][position % 10].type = type;
        }
        ((RecyclerView) root.findViewById(R.id.ft)).getAdapter().notifyDataSetChanged();
        idle();
    }

    private void clear() {
        for (int i = 0; i < 100; i++) {
            state.cubes[i / 10][i % 10].type = 0;
            state.cubes[i / 10][i % 10].selected = false;
        }
    }

    private void tap(int position) {
        ((RecyclerView) root.findViewById(R.id.ft)).findViewHolderForAdapterPosition(position)
                .itemView.performClick();
    }

    private String row(int row) {
        StringBuilder types = new StringBuilder();
        for (int column = 0; column < 10; column++) {
            types.append(state.cubes[row][column].type);
        }
        return types.toString();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A full board without a move: no cube has a neighbour of its kind. */
    private void fill() {
        for (int i = 0; i < 100; i++) {
            state.cubes[i / 10][i % 10].type = 1 + (i / 10 + i % 10) % 2;
        }
    }

    /** Every cell shows its cube, and an empty cell nothing. */
    private void assertShown() {
        RecyclerView board = root.findViewById(R.id.ft);
        for (int i = 0; i < 100; i++) {
            View icon = board.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gy);
            assertEquals("cell " + i, state.cubes[i / 10][i % 10].type > 0, icon.isShown());
        }
    }

    @Test
    public void tapPopsTheGroupScoresLetsCubesFallAndClosesColumns() {
        fill();
        set(0, 0, 10, 20, 30, 40, 50, 60, 70);
        set(4, 80, 90);
        set(3, 76, 86, 95, 96, 97);
        int score = state.score;
        tap(55);
        idleFor(1500);
        assertEquals("0121212121", row(5));
        assertEquals(score, state.score);
        tap(95);
        assertTrue(state.isInputBlocked());
        idleFor(1500);
        assertEquals(score + 160, state.score);
        assertEquals("5连消160分", text(R.id.fi));
        assertEquals(String.valueOf(score + 160), text(R.id.fm));
        ImageView toast = (ImageView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(R.mipmap.cz, shadowOf(toast.getDrawable()).getCreatedFromResId());
        assertEquals("0212100012", row(0));
        assertEquals("4121221221", row(9));
        assertShown();
        assertFalse(state.isInputBlocked());
        GameServer.Request eliminate = waitForRequest("game/eliminate/");
        assertEquals("5", eliminate.get("length"));
        assertEquals("false", eliminate.get("finish"));
        tap(90);
        idleFor(1500);
        assertEquals("2121000120", row(0));
        assertEquals("1212212210", row(9));
        assertShown();
    }

    @Test
    public void hintMarksTheMatchablePairAfterIdling() {
        // A pair in the top row and a pair in the last column
        fill();
        set(3, 0, 1, 89, 99);
        tap(99);
        idleFor(4000);
        assertFalse(state.cubes[0][0].selected);
        idleFor(1500);
        for (int i = 0; i < 100; i++) {
            assertEquals("cell " + i, i < 2, state.cubes[i / 10][i % 10].selected);
        }
    }

    @Test
    public void aHintQueuedByAClosedScreenIsNotShownOnTheNextOne() {
        // the app starts again while the closed screen's hint is queued; the new screen's is 5 s out
        controller.pause().stop().destroy();
        launch();
        root = top().getView();
        fill();
        idleFor(1000);
        set(3, 0, 1);
        set(4, 98, 99);
        idleFor(3000);
        tap(0);
        idleFor(1500);
        for (int i = 0; i < 100; i++) {
            assertFalse("cell " + i, state.cubes[i / 10][i % 10].selected);
        }
    }

    /** Leaves three single cubes after a pair is popped. */
    private int endLevel() {
        clear();
        set(4, 80, 90);
        set(1, 91);
        set(2, 92);
        set(3, 93);
        int score = state.score;
        tap(90);
        return score;
    }

    @Test
    public void levelEndsWhenNoMoveIsLeft() {
        int score = endLevel();
        View bonus = root.findViewById(R.id.fu);
        for (int i = 0; i < 30 && bonus.getVisibility() != View.VISIBLE; i++) {
            idleFor(100);
        }
        assertTrue(texts(bonus).contains("剩余3个方块"));
        idleFor(2000);
        assertEquals("true", waitForRequest("game/eliminate/").get("finish"));
        assertEquals("2", waitForRequest("game/level/").get("level"));
        assertEquals(score + 10 + 910, state.score);
        View intro = root.findViewById(R.id.fx);
        waitFor(() -> intro.getVisibility() == View.VISIBLE);
        assertEquals("[第2关, 目标：2000]", texts(intro).toString());
        assertEquals("2", text(R.id.ff));
        idleFor(600);
        for (int i = 0; i < 100; i++) {
            assertTrue(state.cubes[i / 10][i % 10].type > 0);
        }
        assertFalse(state.isInputBlocked());
    }

    @Test
    public void levelRewardHoldsTheBoardUntilItCloses() {
        server.setLevelRewardEvery(1);
        endLevel();
        idleFor(3000);
        waitFor(() -> top() instanceof RewardCountdownFragment);
        assertEquals("level", ((BaseRewardFragment) top()).mSpotName);
        idleFor(3500);
        assertFalse(state.hasCubesInFirstColumn());
        assertTrue(state.isInputBlocked());
        top().getView().findViewById(R.id.ag).performClick();
        idle();
        assertEquals("[第2关, 目标：2000]", texts(root.findViewById(R.id.fx)).toString());
        idleFor(600);
        assertTrue(state.hasCubesInFirstColumn());
        assertFalse(state.isInputBlocked());
    }

    @Test
    public void hudShowsPointsLevelScoreAndOpensItsEntries() {
        server.givePoints(UserContext.obtainInstance(app()).getString("uid", null), 1.5f, 0);
        open("gyhlzzx://action?target=start");
        idleFor(500);
        waitFor(() -> text(R.id.ey).equals("1.5"));
        assertEquals("1", text(R.id.ff));
        assertEquals(String.valueOf(state.score), text(R.id.fm));
        Object[][] entries = {{R.id.fg, SettingsFragment.class}, {R.id.fe, WalletFragment.class},
                {R.id.fs, BankFragment.class}, {R.id.fr, UnfreezeFragment.class}, {R.id.g1, TaskFragment.class},
                {R.id.g2, SignInFragment.class}, {R.id.fb, LotteryFragment.class},
                {R.id.fn, RewardCountdownFragment.class}};
        for (Object[] entry : entries) {
            root.findViewById((int) entry[0]).performClick();
            idle();
            assertEquals(entry[1], top().getClass());
        }
        assertEquals("level", ((BaseRewardFragment) top()).mSpotName);
    }

    @Test
    public void popBubblesStartAPopReward() {
        open("gyhlzzx://action?target=pop&count=2");
        assertEquals(View.VISIBLE, root.findViewById(R.id.fj).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fk).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fl).getVisibility());
        root.findViewById(R.id.fk).performClick();
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.fk).getVisibility());
        assertEquals("pop", ((RewardCountdownFragment) top()).mSpotName);
    }

    @Test
    public void seventhTapOnTheClickBonusPostsItsReward() {
        View icon = root.findViewById(R.id.g4);
        for (int i = 0; i < 6; i++) {
            icon.performClick();
        }
        assertEquals(6, ((ProgressBar) root.findViewById(R.id.g5)).getProgress());
        assertNull(server.lastRequest("reward/click/"));
        icon.performClick();
        assertEquals(0, ((ProgressBar) root.findViewById(R.id.g5)).getProgress());
        assertEquals("false", waitForRequest("reward/click/").get("video"));
    }
}
