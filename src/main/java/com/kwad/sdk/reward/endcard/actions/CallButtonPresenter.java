/*
 * Shows the end card's call-to-action text on one of two text buttons and sends taps on it to the
 * download helper. bind copies the reward listener, ad template and download controller from the
 * shared rewardContext and registers a state listener, and unbind removes that listener. When the
 * listener runs, it reads the button text from the ad's end card call info, picks the left or
 * right button, hides the other one and reports an impression. A tap goes to
 * ApkDownloadHelper.handleAdClick, and its onHandled callback reports the click and notifies the
 * interaction listener.
 */
package com.kwad.sdk.reward.endcard.actions;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kwad.sdk.R;
import com.kwad.sdk.core.download.apk.ApkDownloadController;
import com.kwad.sdk.core.download.apk.ApkDownloadHelper;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.reward.RewardPresenter;
import com.kwad.sdk.reward.listener.RewardPlayListener;
import com.kwad.sdk.reward.listener.RewardStateListener;

public final class CallButtonPresenter extends RewardPresenter implements View.OnClickListener {
    private TextView leftCallButton;
    private AdTemplate mAdTemplate;
    private RewardPlayListener mRewardListener;
    private TextView rightCallButton;
    private ApkDownloadController mDownloadController;
    private RewardStateListener mStateListener = new RewardStateListener() {
        @Override
        public final void onStateChanged() {
            String buttonText;
            // A disabled end card leaves both buttons as they are and reports nothing.
            if (CallButtonPresenter.this.rewardContext.endCardDisabled) {
                return;
            }
            AdTemplate adTemplate = CallButtonPresenter.this.mAdTemplate;
            // A missing template gives empty text, and the check below turns that into an early
            // return, so no button is shown and no impression is reported.
            if (adTemplate == null) {
                buttonText = "";
            } else {
                buttonText = AdInfoHelper.getAdInfo(adTemplate).styleInfo.endCardInfo.callInfo.buttonText;
            }
            if (TextUtils.isEmpty(buttonText)) {
                return;
            }
            // Orientation 1, or both layout flags set, puts the button on the left; otherwise on the right
            if (CallButtonPresenter.this.rewardContext.screenOrientation != 1 && (!CallButtonPresenter.this.rewardContext.leftCallEnabled || !CallButtonPresenter.this.rewardContext.newEndCardStyle)) {
                CallButtonPresenter.this.leftCallButton.setVisibility(8);
                CallButtonPresenter.this.rightCallButton.setText(buttonText);
                CallButtonPresenter.this.rightCallButton.setVisibility(0);
                CallButtonPresenter.this.rightCallButton.setOnClickListener(CallButtonPresenter.this);
            } else {
                CallButtonPresenter.this.rightCallButton.setVisibility(8);
                CallButtonPresenter.this.leftCallButton.setText(buttonText);
                CallButtonPresenter.this.leftCallButton.setVisibility(0);
                CallButtonPresenter.this.leftCallButton.setOnClickListener(CallButtonPresenter.this);
            }
            // The impression is reported each time a state change gets this far, which is always
            // after a button has been made visible.
            AdReportManager.reportImpression(CallButtonPresenter.this.mAdTemplate, 17, CallButtonPresenter.this.rewardContext.reportParams);
        }
    };

    @Override
    protected final void bindViews() {
        super.bindViews();
        this.leftCallButton = (TextView) findViewById(R.id.ksad_end_left_call_btn);
        this.rightCallButton = (TextView) findViewById(R.id.ksad_end_right_call_btn);
    }

    @Override
    protected final void unbind() {
        super.unbind();
        this.rewardContext.removeStateListener(this.mStateListener);
    }

    @Override
    protected final void bind() {
        super.bind();
        this.mRewardListener = this.rewardContext.rewardListener;
        // These fields are copied before the listener is registered, so they are already set when
        // onStateChanged or onClick reads them.
        this.mAdTemplate = this.rewardContext.adTemplate;
        this.mDownloadController = this.rewardContext.downloadController;
        this.rewardContext.addStateListener(this.mStateListener);
    }

    @Override
    public final void onClick(View view) {
        // Only the two call buttons enter the click flow; any other view is ignored.
        if (view != this.leftCallButton && view != this.rightCallButton) {
            return;
        }
        ApkDownloadHelper.handleAdClick(view.getContext(), this.mAdTemplate, new ApkDownloadHelper.ApkDownloadCallback() {
            @Override
            public final void onHandled() {
                // The click report and onAdClicked run only when the download helper invokes
                // onHandled, not on every tap.
                AdReportManager.reportClick(CallButtonPresenter.this.mAdTemplate, 39, CallButtonPresenter.this.rewardContext.rootContainer.getTouchCoords(), CallButtonPresenter.this.rewardContext.reportParams);
                if (CallButtonPresenter.this.rewardContext.adInteractionListener != null) {
                    CallButtonPresenter.this.rewardContext.adInteractionListener.onAdClicked();
                }
            }
        }, this.mDownloadController, false);
    }
}
