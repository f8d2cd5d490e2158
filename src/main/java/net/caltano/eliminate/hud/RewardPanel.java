/*
 * Holds the end-of-level reward overlay views and the table that turns a count into bonus points.
 */
package net.caltano.eliminate.hud;

import android.view.View;
import android.widget.TextView;

import net.caltano.hlzzx.R;

public final class RewardPanel {
    /**
     * The values follow 1000 - 10 * i * i; index 3 gives 910.
     */
    static final int[] REWARDS = new int[] { 1000, 990,
            960, 910, 840, 750,
            640, 510, 360, 190 };

    View view;
    TextView rewardText;
    TextView remainText;
    int remaining;

    public RewardPanel(View view) {
        this.view = view;
        view.setVisibility(View.GONE);
        rewardText = (TextView) view.findViewById(R.id.fv);
        remainText = (TextView) view.findViewById(R.id.fw);
    }

    /**
     * Indexes of 10 or more give 0.
     */
    public static int rewardFor(int index) {
        return index >= REWARDS.length ? 0 : REWARDS[index];
    }

}
