/*
 * Makes the end card's close button appear, either at once or after a delay with a fade-in, and
 * finishes the reward activity when the button is tapped. bind registers a state listener on the
 * shared rewardContext. When that listener runs, it shows the button directly or posts a Runnable
 * to a main-thread Handler. unbind and release both clear that Handler, so a pending reveal does
 * not run after the presenter is taken down.
 */
package com.kwad.sdk.reward.endcard.actions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kwad.sdk.R;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.listener.RewardStateListener;

public final class CloseButtonPresenter extends RewardPresenter implements View.OnClickListener {
    private View closeButton;
    /**
     * Public and false by default, so the delay applies only if a caller sets this to true before
     * the state listener runs.
     */
    public boolean delayEnabled;
    private long delayMillis;
    private Handler handler = new Handler(Looper.getMainLooper());
    private RewardStateListener stateListener = new RewardStateListener() {
        @Override
        public final void onStateChanged() {
            if (CloseButtonPresenter.this.rewardContext.endCardDisabled) {
                return;
            }
            long delay = CloseButtonPresenter.this.delayMillis;
            // Example: delayMillis 3000 with delayEnabled true posts the reveal to run 3000 ms
            // later. A delayMillis of 0, or delayEnabled false, falls through and shows the button
            // immediately.
            if (delay != 0 && CloseButtonPresenter.this.delayEnabled) {
                // Show the button after the delay and fade it in
                CloseButtonPresenter.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The delayed run can happen after the activity is gone or finishing, so
                        // the view is left untouched in that case.
                        if (CloseButtonPresenter.this.getActivity() == null || CloseButtonPresenter.this.getActivity().isFinishing()) {
                            return;
                        }
                        CloseButtonPresenter.this.closeButton.setVisibility(0);
                        CloseButtonPresenter.this.closeButton.setOnClickListener(CloseButtonPresenter.this);
                        // Alpha is reset to 0 before animating to 1 over 500 ms, so the fade
                        // always starts from fully transparent.
                        CloseButtonPresenter.this.closeButton.setAlpha(0.0f);
                        CloseButtonPresenter.this.closeButton.animate().alpha(1.0f).setDuration(500L).start();
                    }
                }, delay);
                return;
            }
            CloseButtonPresenter.this.closeButton.setVisibility(0);
            CloseButtonPresenter.this.closeButton.setOnClickListener(CloseButtonPresenter.this);
        }
    };

    public CloseButtonPresenter(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    protected final void bindViews() {
        super.bindViews();
        this.closeButton = findViewById(R.id.ksad_end_close_btn);
    }

    @Override
    protected final void unbind() {
        super.unbind();
        this.rewardContext.removeStateListener(this.stateListener);
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final void bind() {
        super.bind();
        this.rewardContext.addStateListener(this.stateListener);
    }

    @Override
    protected final void release() {
        super.release();
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onClick(View view) {
        if (view == this.closeButton) {
            // The reward listener gets onReplay and then onClose before the activity is finished.
            // A null activity skips only the finish.
            this.rewardContext.rewardListener.onReplay();
            this.rewardContext.rewardListener.onClose();
            Activity activity = this.rewardContext.activity;
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
