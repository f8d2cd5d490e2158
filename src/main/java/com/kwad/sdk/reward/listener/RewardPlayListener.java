/*
 * Declares playback callbacks: start, progress as current and total play time, pause, resume, end,
 * close and replay.
 */
package com.kwad.sdk.reward.listener;

public interface RewardPlayListener {

    void onPlayStart();

    void onProgress(int currentPlaySecond, int totalPlaySecond);

    void onPause();

    void onResume();

    void onEnd();

    void onClose();

    void onReplay();
}
