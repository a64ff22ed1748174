/*
 * Turns playback-service broadcasts into control updates on the Radio76220 activity passed to its
 * constructor. The whole body runs only while that activity's playlist is the one the service
 * holds, so broadcasts for any other playlist are dropped. A state change switches between the
 * play and pause buttons, resets or keeps the seek bar and time text, starts or stops the progress
 * indicator, and then redraws the list. Position, now-playing text and error broadcasts update
 * only the time or the title. The receiver reads and writes the activity's package-visible fields
 * directly, so each view field may be null and is checked before use.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/*
 * Broadcast receiver for audio service state updates
 */
public class Radio76220$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and methods every branch below updates; it is fixed at
     * construction.
     */
    final Radio76220 radio;
    
        public Radio76220$AudioServiceReceiver(Radio76220 radio) {
        this.radio = radio;
    }

        /**
         * Maps the state extra to an enum constant. A missing extra or an unknown name gives null,
         * and onReceive then ignores the broadcast.
         */
        private static PlaybackState parseState(String stateText) {
            if (stateText == null) {
                return null;
            }
            try {
                return PlaybackState.valueOf(stateText);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();
            // isPlayingPlaylist compares with isSame, so a reloaded copy of the same playlist
            // still passes; without a bound service or a playlist, nothing is done.
            if (radio.isPlayingPlaylist()) {
                if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                    String stateText = intent.getStringExtra(
                            "com.mivorio.dev260045.app403249.extra.STATE");
                    intent.getIntExtra(
                            "com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 
                            0);
                    // A null state means the extra was absent or did not name a constant, so the
                    // broadcast is dropped before the list is redrawn.
                    PlaybackState state = parseState(stateText);
                    if (state == null) {
                        return;
                    }
                    switch (state) {
                    // While a track is preparing, the title is taken from the service, the pause
                    // button is shown, and the seek bar and time start again from zero.
                    case Preparing:
                    	if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        // The indicator is stopped, and the time made visible, only when the time
                        // view has already been looked up; otherwise the indicator keeps running.
                        if (radio.progressIndicator != null) {
                            if (radio.timeCurrentView != null) {
                                radio.progressIndicator.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);	
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    // A pause shows the play button and starts the repeating progress indicator.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressIndicator != null) {
                            radio.progressIndicator.start();
                        }
                        break;
                    // updatePlaybackUi sets the time and schedules the one-second time updater
                    // before the buttons are switched.
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressIndicator != null) {
                            if (radio.timeCurrentView != null) {
                                radio.progressIndicator.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);	
                            }
                        }
                        break;
                    // onStop clears seekBar, so a stop that arrives after a restart looks the view
                    // up again before resetting it to zero.
                    case Stopped:
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                                    radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressIndicator != null) {
                            if (radio.timeCurrentView != null) {
                                radio.progressIndicator.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked unless it currently shows the no_track text, which
                        // stays in place.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }
                    // Redrawn for every state that parses, so rows that mark the current or
                    // playing track follow the new state.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                    // The same SEEK_POSITION value drives both the seek bar progress and the
                    // formatted time text; with no seek bar, only the text changes.
                    if (radio.seekBar != null) {
                        int value;
                        int progressSoFar = value = intent.getIntExtra(
                                "com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(progressSoFar);
                        radio.setTimeText(TimeFormat.format(value));
                    } else {
                        int value = intent.getIntExtra(
                                "com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormat.format(value));
                    }
                } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent
                            .getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows the no_track string instead of a blank title.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null 
                            && radio.audioService.getState() == PlaybackState.Stopped) {
                        // With the service stopped, a real track title is replaced by an empty
                        // one, while a title that already shows no_track, or a null statusText,
                        // keeps the broadcast text.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                    radio.setTrackTitle(nowPlayingText);
                } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do on a track change
                } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                    // Without a message extra, the current title is left unchanged.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        radio.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
