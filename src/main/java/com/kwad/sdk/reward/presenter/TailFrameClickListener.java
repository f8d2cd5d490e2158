/*
 * Forwards native tail frame clicks to the presenter's handleTailFrameClick, which reports the
 * click and then notifies the ad listener.
 */
package com.kwad.sdk.reward.presenter;

import com.kwad.sdk.reward.widget.tailframe.TailFrameListener;

final class TailFrameClickListener implements TailFrameListener {
    final RewardMiddleEndCardPresenter presenter;

    TailFrameClickListener(RewardMiddleEndCardPresenter midEndCardPresenter) {
        presenter = midEndCardPresenter;
    }

    @Override
    public final void onTailFrameClick() {
        presenter.handleTailFrameClick();
    }
}
