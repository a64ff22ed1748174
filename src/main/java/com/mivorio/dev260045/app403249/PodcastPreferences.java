package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback mode, stored by name under "playback_mode"; streaming when unset.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlaybackMode getPlaybackMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("playback_mode", PlaybackMode.STREAM.name());
        return PlaybackMode.valueOf(mode);
    }
}
