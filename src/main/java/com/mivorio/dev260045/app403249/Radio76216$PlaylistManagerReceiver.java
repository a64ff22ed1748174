/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * is read from the manager's static current playlist, given repeat mode OFF and the activity's
 * playlist mode, handed to the audio service and shown in the list. A failed load is answered by
 * asking for an expansion, whose result comes back as PLAYLIST_EXPANDED. The refresh progress
 * indicator is hidden when expansion finishes or fails with ERROR_EXPANDING.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Radio76216$PlaylistManagerReceiver extends BroadcastReceiver {
    /** Stores reference to the enclosing activity. */
    final Radio76216 activity;

    /** Constructs a receiver that is associated with the given activity. */
    public Radio76216$PlaylistManagerReceiver(final Radio76216 activity) {
        super();

        // Registered in onStart and unregistered in onStop, so the activity reference is only used
        // between those calls.
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: true when the service has no playlist
            // or holds the same playlist as the old one, false when no service is bound.
            boolean updateService = (activity.audioService != null) ?
            	((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSame(activity.playlist))) : false;

            // Repeat is forced OFF here regardless of the REPEAT_MODE preference that the repeat
            // controls store.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands over its result through a static field rather than through the
            // intent.
            Playlist loadedPlaylist = Radio76216_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setMode(playlistMode);
                // Keeps the service's current track selected in the new playlist where possible
                // before the list is rebuilt.
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Saving right after a load writes the playlist back with the repeat and shuffle
                // modes just applied.
                activity.savePlaylist();
                // Only a service that had no playlist or was playing this one is switched to the
                // loaded playlist; a service playing another playlist keeps it.
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();

                // If the service is paused on this playlist, start the time updater.
                if ((activity.audioService != null) && (activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.timeUpdater != null) {
                        activity.timeUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// A failed load falls back to building the playlist from resources; the activity shows
        	// refresh progress while that runs.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for a loaded playlist, evaluated before activity.playlist changes.
            boolean updateService = (activity.audioService != null) ?
            	((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSame(activity.playlist))) : false;

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio76216_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Unlike a load, an expansion is not saved here, because expandPlaylist already
                // asks the manager to save after expanding.
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

			// Runs even when the manager returned no playlist, so the progress indicator never
			// stays up after an expansion finishes.
			activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// At the moment, nothing to do.
        } else if ("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusText = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
        	if (statusText != null) {
        		// valueOf throws IllegalArgumentException if the status text is not a
        		// PlaylistStatus name.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
        		switch (status) {
    			// Only a failed expansion ends the refresh progress; other error statuses leave
    			// the display as it is.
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
