/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls. State
 * changes drive the play and pause buttons, the blinking timer, the seek bar and the title.
 * Position changes move the seek bar and time text, and now-playing text or error messages replace
 * the title. Every branch is skipped unless the activity's playlist is the one the service holds.
 * Broadcasts about another playlist therefore leave this screen alone. The receiver reads and
 * writes the activity's package-visible fields directly, through the activity passed to its
 * constructor.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for receiving messages from AudioService.
 */
public class Radio76211$AudioServiceReceiver extends BroadcastReceiver {

	final Radio76211 activity;

	public Radio76211$AudioServiceReceiver(final Radio76211 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();

		if (activity.isPlaylistPlaying()) {
			if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the state extra is null or is not the name of a
				// PlaybackState constant, so the sender must put a constant name here.
				switch (Enum.valueOf(PlaybackState.class, state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// The title is cleared only when it shows something other than the no_track
					// text, so the placeholder stays after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change so the list can reflect the new
				// playback state.
				final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
				// Update the seekbar
				if (activity.seekBar != null) {
					// The position is given to the seek bar as is, so it must use the same scale
					// as the bar's maximum. The time text is still updated when no seek bar is
					// cached.
					final int position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormat.format(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormat.format(position));
				}
			} else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no_track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						final PlaybackState state = activity.audioService.getState();
						// While the service is stopped, a real title is blanked rather than
						// replaced, as in the Stopped case above.
						if (state == PlaybackState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
				// Only a non-null message overwrites the title.
				final String message = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
