/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's controls,
 * reading and writing the activity's package-visible fields and helpers directly. Every broadcast
 * is dropped unless the activity's playlist is the one the service currently holds. A state change
 * sets the seek bar, elapsed time, play and pause buttons, progress timer and title for the new
 * state, then redraws the list rows. Position broadcasts move the seek bar and time text,
 * now-playing text broadcasts set the title, and error broadcasts put the message in the title.
 * The receiver keeps no state of its own besides the activity reference.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the audio service
 */
public class Radio76221$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields this receiver updates; assigned once in the constructor and
     * final afterwards.
     */
    final Radio76221 radio;

    /**
     * @param outer the Audio Activity
     */
    public Radio76221$AudioServiceReceiver(Radio76221 outer) {
        super();
        radio = outer;
    }

    /**
     * Receives broadcasts from the audio service.
     *
     * @param context This class ignores this parameter
     * @param intent the intent received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // When another playlist owns the service, this screen does not list the tracks being
        // played, so all broadcasts are ignored here.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(
                    action)) {
                final String stateStr = intent.getStringExtra(
                        "com.mivorio.dev260045.app403249.extra.STATE");

                intent.getIntExtra(
                        "com.mivorio.dev260045.app403249.extra.PLAYER_TYPE",
                        0);

                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the state extra is absent, so senders must always
                // supply a valid PlaybackState name.
                switch(PlaybackState.valueOf(stateStr)) {
                    case Stopped:
                        // The seek bar is looked up again when needed because onStop clears the
                        // cached reference; a layout without one leaves it null and only the time
                        // text is reset.
                        if (radio.seekBar == null) {
                            radio.seekBar =
                                    (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        // Stopping the timer and forcing the time view visible happen together, so
                        // neither is done when the timer or the time view is null.
                        if (radio.progressTimer != null) {
                            if (radio.timeCurrent != null) {
                                radio.progressTimer.stop();
                                radio.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is cleared only when it shows something other than the
                        // no-track text, so the placeholder survives a stop while a stale track
                        // name does not.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        radio.refreshPlaybackUi();
                        radio.updatePlayButtons(true);
                        if (radio.progressTimer != null) {
                            if (radio.timeCurrent != null) {
                                radio.progressTimer.stop();
                                radio.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    // Paused starts the progress timer where the other states stop it, and no
                    // time-view check is made before doing so.
                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                        break;

                    // Preparing shows the service's now-playing text before playback begins and
                    // resets seek bar and time to zero for the new track.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.progressTimer != null) {
                            if (radio.timeCurrent != null) {
                                radio.progressTimer.stop();
                                radio.timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");

                        break;

                    default:
                        break;
                }

                // Rows are redrawn after any state change so each row reflects the new player
                // state; the cast requires the list adapter to be a BaseAdapter.
                final BaseAdapter adapter =
                        (BaseAdapter) radio.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is set in both branches from the same position extra, which
                // defaults to 0; only the seek bar update depends on the view being present.
                if (radio.seekBar != null) {
                    int pos;
                    pos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormat.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(pos));
                }

            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { 
            	// now playing title
                String desc = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track placeholder. While the service is
                // stopped, a real text is kept only when the current title is null or already the
                // placeholder; otherwise the title is blanked, matching the Stopped handling
                // above.
                if (desc == null || desc.length() == 0) {
                    desc = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                    if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
                        
                    } else {
                        desc = "";
                    }
                }
                radio.setTrackTitle(desc);

            } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
