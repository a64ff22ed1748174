/*
 * Passes the audio service's playback broadcasts on to the list activity's controls. It acts only
 * while the activity's playlist is the one the service holds. A STATE_CHANGED broadcast carries a
 * PlaybackState name, and that name decides how the play and pause buttons, title, time text, seek
 * bar and progress ticker change; the list adapter is then told to redraw. Position, now-playing
 * text and error broadcasts each update one element. The activity registers this receiver in
 * onStart and unregisters it in onStop, and all changes go through the activity's fields and its
 * static helpers.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio76226$AudioServiceReceiver
    extends BroadcastReceiver
{
    final Radio76226 activity;

    public Radio76226$AudioServiceReceiver(final Radio76226 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio76226 activity = this.activity;
        String action = intent.getAction();
        
        // Every broadcast is dropped unless isPlayingPlaylist holds, meaning a service is bound
        // and its playlist isSame as the activity's. Broadcasts about another playlist, or that
        // arrive before binding, change nothing.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                String oldStateCode = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                // The sender must always supply a valid state name. A missing STATE extra makes
                // valueOf throw NullPointerException, and an unknown name makes it throw
                // IllegalArgumentException.
                PlaybackState oldState = PlaybackState.valueOf(oldStateCode);
                switch (oldState) {
                    // A track is being prepared: the pause button is shown, the ticker is stopped
                    // so the time stays visible, and the seek bar and time restart at zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Radio76226.showPlayPauseButtons(activity, true);
                        Radio76226.stopProgressBlink(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio76226.setTimeTextFor(activity, "0:00");
                        break;
                    // Stopped resets seek bar and time to zero, shows the play button and stops
                    // the ticker.
                    case Stopped:
                        Radio76226.resetProgress(activity);
                        Radio76226.showPlayPauseButtons(activity, false);
                        Radio76226.stopProgressBlink(activity);
                        // The title is cleared only when it holds real text; a null title or the
                        // no_track string is left as it is.
                        if (activity.statusText == null ||
                                activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // Do nothing
                        } else {
                            activity.setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackState re-reads title, position and buttons from the service,
                    // and while playing it posts the next progress tick one second ahead.
                    case Playing:
                        Radio76226.isSeekBarShown();
                        Radio76226.isTimeShown();
                        activity.refreshPlaybackState();
                        Radio76226.showPlayPauseButtons(activity, true);
                        Radio76226.stopProgressBlink(activity);
                        break;
                    // Paused shows the play button and starts progressTicker. stopProgressBlink
                    // later stops the ticker and forces the time view visible again.
                    case Paused:
                        Radio76226.showPlayPauseButtons(activity, false);
                        Radio76226.startProgressBlink(activity);
                        break;
                    default:
                        break;
                }
                
                // Rows are redrawn after any state change, so row views built from playback state
                // show the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra drives both the seek bar and the formatted time text. A
                // missing extra reads as 0.
                if (activity.seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    Radio76226.setTimeTextFor(activity, Radio76226.formatTime(currentPosition));
                } else {
                    Radio76226.isTimeShown();
                    int currentPosition = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    Radio76226.setTimeTextFor(activity, Radio76226.formatTime(currentPosition));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio76226.isNowPlayingShown();
                String text = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // Real text arriving while the service is stopped and the title already shows
                    // something other than no_track becomes an empty string, so the title is
                    // cleared rather than replaced.
                    if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // Stopped tracks should not change the text
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
                /* Nothing to do here; stopping / starting will be
                 * caused by other actions and will update this view */
            } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                // An error without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
