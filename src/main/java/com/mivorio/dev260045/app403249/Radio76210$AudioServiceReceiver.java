/*
 * Turns Audio Service broadcasts into updates of the activity's player controls, and does so only
 * while the service is playing the activity's own playlist, as isPlayingHere judges it. A state
 * change sets the play/pause buttons, the seek bar, the elapsed time and the blinking progress
 * helper, then redraws the list. Position broadcasts move the seek bar and the time text.
 * Now-playing text and error broadcasts rewrite the track title. The activity creates and
 * registers the receiver in onStart and unregisters it in onStop, and the receiver reads and
 * writes the activity's package-visible fields directly.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio76210$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service fields are updated. It is set once in the constructor
     * and never replaced.
     */
    final Radio76210 radio;

    public Radio76210$AudioServiceReceiver(Radio76210 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts about a playlist held by another screen are dropped whole, so this screen
        // never shows playback it does not own.
        if (radio.isPlayingHere()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the STATE extra is missing, so the sender
                // must include a valid constant name.
                final PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // Preparing counts as playing for the buttons, so the pause button shows
                        // while the track is still preparing.
                        radio.updatePlayPauseButtons(true);
                        // Stopping the helper ends the blink that the Paused case starts, and the
                        // time view is forced visible in case the last blink step left it hidden.
                        if (radio.progressHelper != null && radio.timeCurrentView != null) {
                            radio.progressHelper.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        radio.refreshNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressHelper != null && radio.timeCurrentView != null) {
                            radio.progressHelper.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused starts the repeating blink of the time view, which runs until a
                        // later Preparing, Playing or Stopped broadcast or onDestroy stops it.
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressHelper != null) {
                            radio.progressHelper.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls the seek bar reference, so the bar is looked up again here
                        // before it is reset to 0.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressHelper != null && radio.timeCurrentView != null) {
                            radio.progressHelper.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // A title that holds something other than the no-track text is blanked,
                        // while the no-track text itself is left in place.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, whichever state it carries, so
                // the rows can follow the new player state.
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the SEEK_POSITION extra, which defaults to 0, for the time
                // text. Only the first also moves the seek bar, which stays null after onStop
                // until the Stopped case finds it again.
                if (radio.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormat.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(pos));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string, so the title is never left
                // blank by this broadcast.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    // A non-empty text that arrives while the service is Stopped is replaced by an
                    // empty title unless the current title is the no-track string, matching the
                    // Stopped case above.
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the current title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
