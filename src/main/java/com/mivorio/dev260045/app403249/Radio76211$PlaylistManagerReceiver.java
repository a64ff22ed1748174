/*
 * Reacts to results from the playlist manager service. A loaded or expanded playlist replaces the
 * activity's playlist, is handed to the audio service and is shown in the list. When no saved copy
 * could be loaded, an expansion is started, and an expansion error stops the refresh spinner.
 * Before the swap it records whether the service holds no playlist or the old one, and only then
 * is the service re-pointed at the new list. The new playlist is read from the manager's static
 * current playlist, not from the intent.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for receiving messages from the playlist manager.
 */
public class Radio76211$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio76211 activity;

	public Radio76211$PlaylistManagerReceiver(final Radio76211 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		boolean updateServiceRequested = false;

		final String action = intent.getAction();
		if ("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Update the service's playlist if still playing this playlist
			updateServiceRequested = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSame(
					activity.playlist));
			// The mode is read before the swap, so the new playlist keeps the old playlist's
			// shuffle setting, while repeat is reset to OFF.
			final PlaylistMode newPlaylistMode = activity.getPlaylistMode();

			final Playlist newPlaylist = Radio76211_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setMode(newPlaylistMode);

				// updateServicePlaylist hands the list over and tries to keep the service's
				// current track. The later setPlaylist also covers the case recorded in
				// updateServiceRequested.
				activity.updateServicePlaylist(activity.playlist);

				// Update list adapter
				activity.updateListAdapter(activity.getListView());

				// Save new playlist
				activity.savePlaylist();

				// Re-update the service playlist
				if (updateServiceRequested) {
					// updateServiceRequested was only set when audioService was non-null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateNowPlaying();

				if (activity.audioService != null) {
					// Keep the progress timer blinking while paused
					if (activity.isPlaylistPlaying()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							activity.startBlinking();
						}
					}
				}
			}
		} else if ("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved copy to use, the manager is asked to rebuild the list from the
			// resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Update the service's playlist if still playing this playlist
			updateServiceRequested = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().isSame(
					activity.playlist));

			final PlaylistMode newPlaylistMode = activity.getPlaylistMode();

			final Playlist newPlaylist = Radio76211_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(RepeatMode.OFF);
				activity.playlist.setMode(newPlaylistMode);

				// Unlike the loaded branch, no savePlaylist call follows, because expandPlaylist
				// already asks the manager to save after expanding.
				activity.updateServicePlaylist(activity.playlist);

				// Update list adapter
				activity.updateListAdapter(activity.getListView());

				// Re-update the service playlist
				if (updateServiceRequested) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusText =
				intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws if the status text is not the name of a PlaylistStatus constant.
				// Only ERROR_EXPANDING changes anything here.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}

	}

}
