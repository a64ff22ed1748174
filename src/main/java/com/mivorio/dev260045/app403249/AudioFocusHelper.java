/*
 * Requests and abandons music-stream audio focus and turns system focus changes into
 * AudioFocusCallback calls.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusCallback callback;
    AudioManager audioManager;

    public AudioFocusHelper(Context context, AudioFocusCallback audioFocusCallback) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.callback = audioFocusCallback;
    }

    public final boolean abandonFocus() {
        // Both request and abandon compare with 1, AUDIOFOCUS_REQUEST_GRANTED, so they return true
        // only when the system granted the change.
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int i) {
        // Stream 3 is STREAM_MUSIC. The argument is the focus duration hint, passed through
        // unchanged.
        return 1 == this.audioManager.requestAudioFocus(this, 3, i);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (this.callback != null) {
            switch (focusChange) {
                // -3 (transient loss that may duck) gives onFocusLost(true). -2 and -1 (transient
                // and permanent loss) give onFocusLost(false), and 1 (gain) gives onFocusGained.
                // Other codes and a null callback are ignored.
                case -3:
                    this.callback.onFocusLost(true);
                    return;
                case -2:
                case -1:
                    this.callback.onFocusLost(false);
                    return;
                case 1:
                    this.callback.onFocusGained();
                    return;
                default:
                    return;
            }
        }
    }
}
