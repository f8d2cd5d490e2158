/*
 * Groups the reward icon, call button and close button presenters, giving the close button a delay
 * read from config that depends on the video shape.
 */
package com.kwad.sdk.reward.presenter2;

import com.kwad.sdk.core.config.AdConfigCenter;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.endcard.actions.CallButtonPresenter;
import com.kwad.sdk.reward.endcard.actions.CloseButtonPresenter;
import com.kwad.sdk.reward.endcard.actions.RewardIconPresenter;

public final class TimerPresenterGroup extends RewardPresenter {
    public TimerPresenterGroup(boolean isVerticalVideo) {
        addPresenter(new RewardIconPresenter());
        addPresenter(new CallButtonPresenter());
        long delayDuration;
        if (isVerticalVideo) {
            // Config values are in seconds, so a vertical close delay of 5 becomes 5000 ms.
            delayDuration = AdConfigCenter.AdConfigKeys.verticalCloseDelay.getValue() * 1000L;
        } else {
            delayDuration = AdConfigCenter.getCloseDelaySeconds() * 1000L;
        }
        CloseButtonPresenter centerCloseButtonPresenter = new CloseButtonPresenter(delayDuration);
        // The delay is enabled after construction, before the presenter joins the group.
        centerCloseButtonPresenter.delayEnabled = true;
        addPresenter(centerCloseButtonPresenter);
    }
}
