/*
 * Bank dialog that shows the bank balance and lets the user claim today's amount. It listens to
 * the shared UserContext reward counter from view creation until onDestroy and redraws on each
 * change. A positive todayBank shows that amount with a claim label and a pulsing button;
 * otherwise the total bank is shown with a come-back-tomorrow label. Tapping the button while
 * todayBank is positive reports a "bank" reward task through UserApi.
 */
package net.caltano.eliminate.bank;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.caltano.conf.NumberFormatUtil;
import net.caltano.conf.task.RewardTask;
import net.caltano.conf.user.RewardCounter;
import net.caltano.conf.user.UserApi;
import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.anim.ViewAnimations;
import net.caltano.eliminate.dialog.BaseDialog;
import net.caltano.hlzzx.R;
import net.caltano.util.ViewHelper;

public final class BankFragment extends BaseDialog
    implements UserContext.RewardCounterListener {
    private TextView balanceText;
    private View rewardButton;
    private TextView actionText;
    private TextView tipText;
    private UserContext userContext;

    @Override
    protected int getLayoutResId() {
        return R.layout.ak;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userContext = UserContext.obtainInstance(view.getContext());
        balanceText = (TextView) view.findViewById(R.id.ey);
        rewardButton = view.findViewById(R.id.f0);
        actionText = (TextView) view.findViewById(R.id.f1);
        tipText = (TextView) view.findViewById(R.id.ez);
        view.findViewById(R.id.ag).setOnClickListener(this);
        view.findViewById(R.id.ah).setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        userContext.addRewardCounterListener(this);
        // Called once by hand so the views reflect the current counter before any change event
        // arrives.
        onRewardCounterChanged(userContext.rewardCounter);
        ViewAnimations.startLinearAnimation(view.findViewById(R.id.ex));
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs for every click; only the reward button is handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.f0:
                if (userContext.rewardCounter.todayBank > 0) {
                    // Stops the pulse started by onRewardCounterChanged before the claim is sent.
                    rewardButton.clearAnimation();
                    RewardTask task = new RewardTask();
                    task.setType("bank");
                    new UserApi(view.getContext()).onTaskRewarded(task);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userContext.removeRewardCounterListener(this);
    }

    @Override
    public void onRewardCounterChanged(RewardCounter rewardCounter) {
        // Example: todayBank 500 shows 500 formatted by NumberFormatUtil and starts a 700 ms pulse
        // to 105%. todayBank 0 falls to the else branch and shows the bank total instead.
        if (rewardCounter.todayBank > 0) {
            rewardButton.setSelected(true);
            actionText.setText("领取");
            ViewHelper.setHtmlText(tipText, "每天<font color=\"#F3C55A\">0点清空</font>存钱罐，快领取吧！");
            balanceText.setText(NumberFormatUtil.toScaledString(rewardCounter.todayBank));
            ViewAnimations.pulse(rewardButton, 700, 1.05f);
        } else {
            rewardButton.setSelected(false);
            actionText.setText("明日可领");
            ViewHelper.setHtmlText(tipText, "每<font color=\"#F3C55A\">观看</font>一个视频，都会有<font color=\"#F3C55A\">一笔红包</font>存入存钱罐<br/>记得<font color=\"#F3C55A\">明天来领</font>哦！");
            balanceText.setText(NumberFormatUtil.toScaledString(rewardCounter.bank));
        }
    }
}
