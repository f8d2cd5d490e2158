/*
 * Keeps one process-wide coordinator that asks the system for transient media audio focus and
 * passes focus changes on to registered listeners. getInstance builds it lazily from the
 * application context. The constructor gives the AudioFocusHelper a callback that walks the weak
 * listener list, calling each live listener and removing entries that are null or whose referent
 * was collected. requestFocus sends a request only when forced or when no request has been made
 * yet, and it resets focusLost; the loss callback sets focusLost again. Listeners are held weakly,
 * so a caller must keep its own strong reference or it stops being notified.
 */
package com.kwad.sdk.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioFocusManager {
    private AudioFocusHelper focusHelper;

    /**
     * Weak references mean that registering does not keep a listener alive. Dead entries are
     * dropped lazily, during dispatch or removeListener, not at the moment they are collected.
     */
    private List<WeakReference<AudioFocusHelper.AudioFocusListener>> listeners = new ArrayList();

    private boolean focusRequested = false;

    /**
     * Set true by the loss callback and cleared only inside requestFocus once its guard passes;
     * regaining focus does not clear it.
     */
    public boolean focusLost = false;

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AudioFocusManager sInstance;

    public static AudioFocusManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AudioFocusManager.class) {
                if (sInstance == null) {
                    // Built from the application context, so the singleton holds no Activity. Only
                    // the first caller's context is used; later contexts are ignored.
                    sInstance = new AudioFocusManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private AudioFocusManager(Context context) {
        focusRequested = false;
        focusHelper = new AudioFocusHelper(context);
        focusHelper.audioFocusListener = new AudioFocusHelper.AudioFocusListener() {
            @Override
            public void onFocusLost() {
                Iterator<WeakReference<AudioFocusHelper.AudioFocusListener>> it = listeners.iterator();
                while (it.hasNext()) {
                    WeakReference<AudioFocusHelper.AudioFocusListener> weakReference = it.next();
                    if (weakReference == null) {
                        it.remove();
                    } else {
                        AudioFocusHelper.AudioFocusListener audioFocusListener = weakReference.get();
                        if (audioFocusListener != null) {
                            audioFocusListener.onFocusLost();
                        } else {
                            it.remove();
                        }
                    }
                }
                // Set after the listeners run, so a listener that reads focusLost inside
                // onFocusLost still sees the old value.
                focusLost = true;
            }

            @Override
            public void onFocusGained() {
                Iterator<WeakReference<AudioFocusHelper.AudioFocusListener>> it = listeners.iterator();
                while (it.hasNext()) {
                    WeakReference<AudioFocusHelper.AudioFocusListener> weakReference = it.next();
                    if (weakReference == null) {
                        it.remove();
                    } else {
                        AudioFocusHelper.AudioFocusListener audioFocusListener = weakReference.get();
                        if (audioFocusListener != null) {
                            audioFocusListener.onFocusGained();
                        } else {
                            it.remove();
                        }
                    }
                }
            }
        };
    }

    public final void requestFocus(boolean force) {
        AudioFocusHelper audioFocusHelper = focusHelper;
        // Without force, only the first call goes through. For example, requestFocus(false) twice
        // sends one request, while requestFocus(true) requests again every time.
        if (audioFocusHelper != null && (force || !focusRequested)) {
            if (audioFocusHelper.focusChangeListener != null && audioFocusHelper.audioManager != null) {
                // API 26 and above use an AudioFocusRequest. Older levels use the stream-based
                // overload. Both ask for AUDIOFOCUS_GAIN_TRANSIENT on the music stream.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioManager audioManager = audioFocusHelper.audioManager;
                    AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                    audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(attributes)
                            .setAcceptsDelayedFocusGain(false)
                            .setOnAudioFocusChangeListener(audioFocusHelper.focusChangeListener).build());
                } else {
                    audioFocusHelper.audioManager.requestAudioFocus(audioFocusHelper.focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
            // Marked as requested even when the helper had no manager or listener and nothing was
            // sent, so later non-forced calls do nothing.
            focusRequested = true;
            focusLost = false;
        }
    }

    public final void addListener(AudioFocusHelper.AudioFocusListener audioFocusListener) {
        // Duplicates are allowed; adding the same listener twice makes it get each callback twice.
        listeners.add(new WeakReference<>(audioFocusListener));
    }

    /**
     * A single pass removes every entry for this listener, duplicates included, plus any null
     * entries. Passing null also removes references that were already cleared.
     */
    public final void removeListener(AudioFocusHelper.AudioFocusListener audioFocusListener) {
        Iterator<WeakReference<AudioFocusHelper.AudioFocusListener>> it = listeners.iterator();
        while (true) {
            while (it.hasNext()) {
                WeakReference<AudioFocusHelper.AudioFocusListener> next = it.next();
                if (next == null || next.get() == audioFocusListener) {
                    it.remove();
                }
            }
            return;
        }
    }
}
