/*
 * Turns playback broadcasts from the audio service into updates on a Radio76209 screen: the play
 * and pause buttons, the time label and seek bar, the track title and the list rows. The activity
 * registers this receiver in onStart and unregisters it in onStop, so it only acts while the
 * screen is started. A broadcast is dropped unless the service is playing the activity's own
 * playlist, so a service busy with another playlist cannot overwrite this screen. State changes,
 * position ticks, now-playing text and errors each take their own branch, and each one reads and
 * writes the activity's package-visible fields directly.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio76209$AudioServiceReceiver extends BroadcastReceiver {

    final Radio76209 activity;

    public Radio76209$AudioServiceReceiver(Radio76209 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
                // constant name, so the sender has to put a constant name there.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        // isPlayingPlaylist is already true here, so passing true shows the pause
                        // button and hides play.
                        this.activity.updatePlayButtons(true);
                        // Stopping the repeating updater and forcing the time label visible undoes
                        // what the Paused branch started. The step is skipped unless both the
                        // updater and the label exist.
                        if (this.activity.textUpdater != null && this.activity.timeCurrentView != null) {
                            this.activity.textUpdater.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // The seek bar may not be cached yet, so it is looked up once before being
                        // reset to 0.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayButtons(false);
                        if (this.activity.textUpdater != null && this.activity.timeCurrentView != null) {
                            this.activity.textUpdater.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared unless it already reads the no_track text, so a
                        // stopped player does not keep showing the last track name.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi pulls the title, time and button state from the
                        // service.
                        this.activity.refreshPlaybackUi();
                        this.activity.updatePlayButtons(true);
                        if (this.activity.textUpdater != null && this.activity.timeCurrentView != null) {
                            this.activity.textUpdater.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayButtons(false);
                        // Only the Paused state starts the repeating updater; Preparing, Stopped
                        // and Playing stop it.
                        if (this.activity.textUpdater != null) {
                            this.activity.textUpdater.start();
                        }
                        break;
                    default:
                        break;
                }

                // Row views are refreshed after every state change so the list can redraw which
                // track is current. The cast fails if the list adapter is not a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0. Without a seek bar only the time label
                // changes.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormat.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormat.format(position));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to no_track. Non-empty text is blanked while
                // the service reports Stopped and the title does not already read no_track,
                // matching the Stopped branch above.
                if (text != null && text.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
