/*
 * Turns playback broadcasts from the audio service into screen updates on the owning activity.
 * Every broadcast is ignored unless the activity's playlist is the one the service is playing. A
 * state change resets or keeps the seek bar, the time label, the play/pause buttons and the
 * progress timer, and then redraws the list. Position, now-playing text and error broadcasts each
 * update a single label. The receiver has no state of its own and reads and writes the activity's
 * package-visible fields directly. Because it is registered without a handler, these view calls
 * run on the main thread.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio76230$AudioServiceReceiver extends BroadcastReceiver {
	final Radio76230 activity;

	/**
	 * Built in the activity's onStart and passed the activity itself; onStop drops it, so each
	 * registration gets a fresh instance.
	 */
	public Radio76230$AudioServiceReceiver(Radio76230 act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When the activity shows a different playlist from the one the service plays, none of the
        // broadcasts below touch the screen.
        if (activity.isPlaybackActive()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                switch (PlaybackState.valueOf(stateName)) {
                    case Stopped:
                        // The seek bar is looked up again here because the activity's onStop
                        // clears the cached reference.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Only the Paused case starts the progress timer. Every other state stops
                        // it and forces the time label visible again.
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it is not already the no-track
                        // placeholder, so a stop keeps that placeholder on screen.
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // The title comes from the service's now-playing text, and the buttons are
                        // updated as active before playback actually starts.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the time and buttons from the service and
                        // schedules the once-a-second position update.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) activity.progressTimer.start();
                        break;
                }

                // Refresh the list
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // A state change can change how rows are drawn, so the list is redrawn after every
                // STATE_CHANGED broadcast.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the SEEK_POSITION extra into the time label; the seek bar
                // moves only if a reference is cached. A missing extra reads as 0.
                if(activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormat.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(pos));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track placeholder. While the service is
                // stopped, any other text is blanked, unless the current title is already the
                // placeholder.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                // The error message replaces the title only when the broadcast carries one.
                if (msg != null) activity.setTrackTitle(msg);
            }
        }
    }

}
