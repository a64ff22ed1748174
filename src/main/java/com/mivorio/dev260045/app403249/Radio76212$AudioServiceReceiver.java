/*
 * Applies the audio service's broadcasts to the radio activity's screen, but only while the
 * service holds that activity's playlist. A state change sets the seek bar, time text, play and
 * pause buttons, blinking indicator and title, then redraws the list. Position broadcasts move the
 * seek bar and time, and now-playing and error broadcasts replace the title. The activity
 * registers the receiver in onStart and unregisters it in onStop, and the receiver works directly
 * on the activity's package-private fields and methods.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio76212$AudioServiceReceiver extends BroadcastReceiver {
    public Radio76212$AudioServiceReceiver(Radio76212 activity) {
        super();
        this.activity = activity;
    }

    final Radio76212 activity;

    @Override 
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // Broadcasts that arrive while the service plays some other playlist are dropped, so they
        // cannot overwrite what this screen shows.
        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");

                intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or is not a PlaybackState constant
                // name, so senders must always include a valid name.
                PlaybackState state = PlaybackState.valueOf(stateStr);
    
                switch(state) {
                    // Stopped looks the seek bar up if it is not cached, rewinds the display to
                    // 0:00, shows the play button, stops the blink and makes the time visible.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayControls(false);
                        if (activity.progressIndicator != null && activity.timeView != null) {
                            activity.progressIndicator.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title after a stop unless it already shows the no_track
                        // placeholder, which then stays visible.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                        .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Preparing shows the service's now-playing text right away and shows pause,
                    // provided the service is still bound.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayControls(true);
                        if (activity.progressIndicator != null && activity.timeView != null) {
                            activity.progressIndicator.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayControls(true);
                        if (activity.progressIndicator != null && activity.timeView != null) {
                            activity.progressIndicator.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the only state that starts the blinking indicator. Stopped,
                    // Preparing and Playing stop it and show the time again, provided both views
                    // exist.
                    case Paused:
                        activity.updatePlayControls(false);
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.start();
                        }
                        break;
                    default:
                        break;
                }
    
                // Rows are redrawn after every state change so each row can show the new state.
                // The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar only the time text changes. Example: a SEEK_POSITION of 65000
                // goes through TimeFormat.format and replaces the time text, and a missing extra
                // gives 0.
                if (activity.seekBar != null) {
                    int newPosition = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
    
                    activity.seekBar.setProgress(newPosition);
                    activity.setTimeText(TimeFormat.format(newPosition));
                } else {
                    int newPosition = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
    
                    activity.setTimeText(TimeFormat.format(newPosition));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
    
                // Empty or missing text becomes no_track. Non-empty text is blanked while the
                // service is stopped and the title is not already no_track, which matches what the
                // Stopped case does.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity
                                .getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");

                // A missing error message leaves the current title in place.
                if (error != null) activity.setTrackTitle(error);
            }
        }
    }
}
