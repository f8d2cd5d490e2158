package com.kwad.sdk.reward.listener;

public interface RewardPlayListener {

    /**
     * Also invoked when an end card or tail frame is clicked, not only when playback starts.
     */
    void onPlayStart();

    void onProgress(int currentPlaySecond, int totalPlaySecond);

    void onPause();

    void onResume();

    void onEnd();

    void onClose();

    void onReplay();
}
