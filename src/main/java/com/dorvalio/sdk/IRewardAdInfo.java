/*
 * Extends the ad base for rewarded ads. Each lifecycle hook (show, click, close and remove) runs
 * the base behaviour first and then forwards to an optional OnRewardListener. The complete and
 * reward callbacks only notify the listener. With no listener set, every forward does nothing.
 */
package com.dorvalio.sdk;

public abstract class IRewardAdInfo extends IAdInfo {
    protected OnRewardListener mOnRewardListener;

    /**
     * A rewarded ad counts as expired as soon as it has been shown, so it can be used only once;
     * before that the base long window applies.
     */
    @Override
    public boolean timeout() {
        return mHasShow || super.timeout();
    }

    /**
     * -1 means no eCPM value is known; subclasses override it to report one.
     */
    public int getEcpm() {
        return -1;
    }

    public void onComplete() {
        if (mOnRewardListener != null) {
            mOnRewardListener.onComplete();
        }
    }

    public void onReward() {
        if (mOnRewardListener != null) {
            mOnRewardListener.onReward();
        }
    }

    public void setOnRewardListener(OnRewardListener listener) {
        mOnRewardListener = listener;
    }

    @Override
    public void onClick() {
        super.onClick();
        if (mOnRewardListener != null) {
            mOnRewardListener.onClick();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (mOnRewardListener != null) {
            mOnRewardListener.onShow();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if (mOnRewardListener != null) {
            mOnRewardListener.onClose();
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (mOnRewardListener != null) {
            mOnRewardListener.onRemove();
        }
    }

    public static interface OnRewardListener {
        void onShow();

        void onClick();

        void onComplete();

        void onReward();

        void onClose();

        void onRemove();
    }
}
