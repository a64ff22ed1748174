/*
 * Mirrors the audio service's broadcasts onto the Radio76228 screen: state changes, seek position,
 * now-playing text and errors. It keeps the activity it was built with and works on that
 * activity's package-visible fields and helpers directly. onStart registers it and onStop
 * unregisters it. Every broadcast is dropped unless isPlayingPlaylist says the service is playing
 * the activity's own playlist.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio76228$AudioServiceReceiver extends BroadcastReceiver {

    final Radio76228 radio;

    public Radio76228$AudioServiceReceiver(Radio76228 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about some other playlist are ignored, so the buttons and the title stay as
        // they were.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
                // The player-type extra is read and its value is discarded.
                intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws when the state extra is missing or names no PlaybackState
                // constant.
                PlaybackState newState = PlaybackState.valueOf(stateName);
                switch (newState) {

                case Preparing:
                    if (radio.audioService != null) {
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayButtons(true);
                    // A new track starts from zero: the pause blink stops and both the seek bar
                    // and the clock go back to the start.
                    radio.stopProgressTimer();
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                    
                case Stopped:
                    radio.resetProgress();
                    radio.updatePlayButtons(false);
                    radio.stopProgressTimer();
                    // On stop the title is cleared, unless it already shows the no_track text.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;

                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayButtons(true);
                    radio.stopProgressTimer();
                    break;

                case Paused:
                    radio.updatePlayButtons(false);
                    // Paused is the only state that starts the timer, which blinks the elapsed
                    // time.
                    radio.startProgressTimer();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state change, whatever the new state is.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // The clock is always updated, but the seek bar only once it has been looked up.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(position));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. A real text is blanked while the service
                // is stopped and the title is not no_track, so a stopped player shows no title.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
                        && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    text = "";
                }
                radio.setTrackTitle(text);
            } else if (!"com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED takes no action. Only ERROR reaches here, and its message, when
                // present, becomes the title.
                String error = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }

}
