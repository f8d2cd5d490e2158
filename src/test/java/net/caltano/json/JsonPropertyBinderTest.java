package net.caltano.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Arrays;

import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.slots.SlotsRewardInfo;

import org.json.JSONObject;
import net.caltano.test.AppTest;

import org.junit.Test;

public class JsonPropertyBinderTest extends AppTest {

    @Test
    public void callsTheSettersOfTheKeysWithTheirTypesAndEachElementOfAnArray() throws Exception {
        SlotsRewardInfo info = new SlotsRewardInfo();
        new JsonPropertyBinder().bindJson(new JSONObject(
                "{\"data\":[3,1,4],\"type\":\"slots\",\"video\":true,\"points\":1,\"id\":12,\"desc\":null,\"other\":5}"), info);
        assertEquals(Arrays.asList(3, 1, 4), info.getSlots());
        assertEquals("slots", info.getType());
        assertTrue(info.isVideo());
        assertEquals(1f, info.getPoints(), 0);
        assertEquals("12", info.getId());
        assertEquals(null, info.getDesc());
    }

    @Test
    public void makesBeansAndBindsInTheAnswersKeyOrder() throws Exception {
        UserContext user = UserContext.obtainInstance(app());
        new JsonPropertyBinder().bindJson(new JSONObject(
                "{\"user\":{\"uid\":\"u1\",\"points\":2},\"points\":3.5,\"status\":{\"level\":4,\"bank_usable\":0.25}}"), user);
        assertEquals("u1", user.userInfo.getUid());
        assertEquals(3.5f, user.userInfo.getPoints(), 0);
        assertEquals(4, user.rewardCounter.level);
        assertEquals(0.25f, user.rewardCounter.todayBank, 0);

        // points before the user: no user to credit yet, so only the user's own points stand
        new JsonPropertyBinder().bindJson(new JSONObject("{\"points\":9,\"user\":{\"uid\":\"u2\",\"points\":2}}"), user);
        assertEquals(2f, user.userInfo.getPoints(), 0);
    }

    @Test
    public void bindsTheQueryOfALink() {
        RewardTask task = new RewardTask();
        new JsonPropertyBinder().bindUriParams(Uri.parse(
                "gyhlzzx://action?target=reward&type=level&video=true&id=5&free=true"), task);
        assertEquals("level", task.getType());
        assertTrue(task.isVideo());
        assertEquals("5", task.getId());
        assertTrue(task.isFree());
    }
}
