package net.caltano.eliminate.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.eliminate.lottery.LotteryFragment;
import net.caltano.eliminate.reward2.RewardAdDialog;
import net.caltano.eliminate.reward2.RewardCountdownFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;

public class TaskTest extends AppTest {

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.ft);
    }

    /** Each row as "title label", in the order shown. */
    private List<String> rows() {
        idleFor(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = list().getLayoutManager().findViewByPosition(i);
            List<String> texts = texts(row);
            rows.add(texts.get(0).replaceAll(" .*", "") + " " + texts.get(texts.size() - 1));
        }
        return rows;
    }

    private void tapRow(int index) {
        shadowOf(list().getLayoutManager().findViewByPosition(index)).checkedPerformClick();
        idle();
    }

    @Test
    public void listsSortedClaimsAndGoes() {
        loginAsGuest();
        // Done outside the task screen: a sign-in and a withdrawal complete a daily and an achievement task.
        RewardTask sign = new RewardTask();
        sign.setType("sign");
        new UserApi(app()).onTaskRewarded(sign);
        server.givePoints(UserContext.obtainInstance(app()).userInfo.getUid(), 0.3f, 0);
        UserApi api = new UserApi(app());
        Map<String, String> params = api.userContext.getCommonParams();
        params.put("item", "new");
        api.post(ApiUrls.WITHDRAW_EXCHANGE_URL, params);
        waitForRequest("withdraw/exchange/");
        waitFor(() -> top() instanceof RewardAdDialog);
        open("gyhlzzx://action?target=back");

        open("gyhlzzx://action?target=task");
        waitFor(() -> top() instanceof TaskFragment && list().getAdapter().getItemCount() == 5);
        assertEquals(List.of("每日签到 领取", "今日通过3关 前往", "今日观看5个视频 前往", "幸运转盘3次 前往",
                "幸运摇奖2次 前往"), rows());

        // A video task: the reward screen, its video, then the claim.
        tapRow(0);
        waitFor(() -> top() instanceof RewardCountdownFragment);
        shadowOf(view(R.id.f0)).checkedPerformClick();
        waitFor(() -> top() instanceof RewardAdDialog);
        assertEquals("d_sign", server.lastRequest("reward/task/").get("task_id"));
        open("gyhlzzx://action?target=back");
        waitFor(() -> top() instanceof TaskFragment);
        assertEquals("每日签到 已完成", rows().get(4));

        // An achievement without a video is claimed at once, and its row is done.
        shadowOf(view(R.id.f4)).checkedPerformClick();
        assertEquals("完成1次提现 领取", rows().get(0));
        tapRow(0);
        waitFor(() -> top() instanceof RewardAdDialog);
        assertEquals("false", server.lastRequest("reward/task/").get("video"));
        open("gyhlzzx://action?target=back");
        waitFor(() -> top() instanceof TaskFragment);
        assertEquals(List.of("累计通过10关 前往", "累计通过50关 前往", "分享3次 前往", "邀请1位好友 前往",
                "完成1次提现 已完成"), rows());

        // An incomplete task opens its link.
        shadowOf(((ViewGroup) view(R.id.f4).getParent()).<View>findViewById(R.id.title)).checkedPerformClick();
        tapRow(2);
        waitFor(() -> top() instanceof LotteryFragment);
    }
}
