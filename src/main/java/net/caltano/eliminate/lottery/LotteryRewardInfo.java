/*
 * Extends RewardTask with the lottery result: the integer from the "data" property is what
 * LotteryFragment.spin multiplies into the wheel's stop angle.
 */
package net.caltano.eliminate.lottery;

import android.support.annotation.Keep;

import net.caltano.conf.task.RewardTask;
import net.caltano.json.JsonProperty;

@Keep
public class LotteryRewardInfo extends RewardTask {

    private int lottery;

    public int getLottery() {
        return lottery;
    }

    @JsonProperty("data")
    public void setLottery(int lottery) {
        this.lottery = lottery;
    }
}
