/*
 * Carries one slots lottery result as a reward task. Each value bound under "data" is appended in
 * arrival order, so the first three become reels 0, 1 and 2.
 */
package net.caltano.eliminate.slots;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.task.RewardTask;
import net.caltano.json.JsonProperty;

@Keep
public class SlotsRewardInfo extends RewardTask {
    private List<Integer> slots = new ArrayList<>();

    @JsonProperty("data")
    public void addSlots(int result) {
        slots.add(result);
    }

    public List<Integer> getSlots() {
        // Returns the live list itself, not a copy.
        return slots;
    }
}
