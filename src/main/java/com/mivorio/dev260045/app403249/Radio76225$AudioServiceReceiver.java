/*
 * Turns the audio service's broadcasts into updates of the radio activity's play/pause buttons,
 * time display, seek bar, track title and list rows. Every broadcast is ignored unless the
 * activity's playlist is the one the service holds, so playback of another playlist never changes
 * this screen. A state change switches the buttons and the time blink and then redraws the list. A
 * position change moves the seek bar and time, and now-playing text or an error message replaces
 * the title. All work goes through the activity's package-visible fields and methods, any of which
 * may be null.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio76225$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates; onStart passes itself in before registering the
     * receiver, and onStop unregisters it.
     */
    final Radio76225 radio;

    public Radio76225$AudioServiceReceiver(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService or playlist is null, so broadcasts
        // that arrive before the service connects or the playlist loads are dropped.
        if (this.radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that matches no PlaybackState
                // constant and NullPointerException when the extra is missing, so the service must
                // always send a valid state name.
                final PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        // Preparing counts as playing for the buttons, so pause shows at once; the
                        // seek bar and time restart from zero.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopBlinking();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        radio.resetPosition();
                        radio.updatePlayPauseButtons(false);
                        radio.stopBlinking();
                        // The title is cleared only when it shows something other than the
                        // no-track text; a title that already reads no-track is left as it is.
                        final String stopped = radio.getString(R.string.no_track);
                        if (radio.statusText != null && !radio.statusText.equals(stopped)) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi rewrites title and time and posts the one-second
                        // progress updater while the service plays.
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopBlinking();
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        // Paused shows the play button and starts the time blink, which Preparing,
                        // Stopped or Playing end through stopBlinking.
                        radio.startBlinking();
                        break;
                    default:
                        break;
                }
                // Redraws the rows after every state broadcast, including states that match no
                // case above.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                final int position;
                // seekBar is looked up lazily by resetPosition and cleared in onStop, so while it
                // is null only the time text follows the position.
                if (radio.seekBar != null) {
                    position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormat.format(position));
                } else {
                    final int adjusted = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.setCurrentTime(TimeFormat.format(adjusted));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    // While the service is stopped, non-empty text is blanked unless the title
                    // already reads no-track, matching the Stopped case above.
                    if (radio.audioService != null && radio.audioService.getState()
                            == PlaybackState.Stopped && radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
