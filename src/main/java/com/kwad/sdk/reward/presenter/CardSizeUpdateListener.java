/*
 * Resizes the presenter's video view and blurred cover on each frame of a height animation. The
 * animated int becomes both heights, and the video width is derived as height / 1.7777778, a 9:16
 * box; for example, 900 gives 506. A null params object leaves that view alone, and the cover's
 * width is never changed.
 */
package com.kwad.sdk.reward.presenter;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class CardSizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final RewardMiddleEndCardPresenter presenter;
    final ViewGroup.LayoutParams videoParams;
    final ViewGroup.LayoutParams coverParams;

    CardSizeUpdateListener(RewardMiddleEndCardPresenter midEndCardPresenter, ViewGroup.LayoutParams videoLayoutParams, ViewGroup.LayoutParams coverLayoutParams) {
        presenter = midEndCardPresenter;
        videoParams = videoLayoutParams;
        coverParams = coverLayoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        int width = (int) (height / 1.7777778f);
        if (videoParams != null) {
            videoParams.height = height;
            videoParams.width = width;
            // Setting the params again is what makes the changed size take effect in layout.
            presenter.videoView.setLayoutParams(videoParams);
        }
        if (coverParams != null) {
            coverParams.height = height;
            presenter.blurCoverView.setLayoutParams(coverParams);
        }
    }
}
