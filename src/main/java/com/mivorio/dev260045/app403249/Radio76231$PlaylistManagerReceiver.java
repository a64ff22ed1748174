/*
 * Reacts to the playlist manager service's broadcasts for Radio76231. A loaded or expanded
 * playlist is taken from Radio76231_PlaylistManager's current playlist, given repeat OFF and the
 * activity's mode, synced to the player and shown in the list. PLAYLIST_NOT_LOADED triggers
 * expandPlaylist, and both an expansion result and an ERROR_EXPANDING error hide the refresh
 * progress that expandPlaylist started. The player is switched to the new list only when it has no
 * playlist or already holds the same one.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76231$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio76231 activity;

	public Radio76231$PlaylistManagerReceiver(Radio76231 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

    	boolean start = true;

    	String action = intent.getAction();

    	if ("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    	{
    		// && binds tighter than ||: start turns false when there is no service, or when the
    		// service holds a playlist that is not the same as the activity's. A service with no
    		// playlist keeps start true.
    		if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
    			start = false;
    		}

    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = activity.getPlaylistMode();
    		Playlist playlist = Radio76231_PlaylistManager.getCurrentPlaylist();
    		if (playlist != null)
    		{
    			activity.playlist = playlist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setMode(playlistMode);

    			// syncPlayer first copies the player's current track and state into the new list,
    			// so refreshList draws it with that selection.
    			activity.syncPlayer(activity.playlist);

    			activity.refreshList(activity.getListView());

	    		activity.savePlaylist();

	    		// start can only still be true when audioService is non-null, so these calls
	    		// always have a service.
	    		if (start)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

    			activity.updateNowPlaying();

    			// A paused player of this playlist gets its time blinking started, as the Paused
    			// state broadcast does.
    			if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused)
    			{
    				if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
    			}
    		}
    	}
    	else if ("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    	{
			activity.expandPlaylist();
    	}
    	else if ("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    	{
    		if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
    			start = false;
    		}

    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = activity.getPlaylistMode();
    		Playlist playlist = Radio76231_PlaylistManager.getCurrentPlaylist();
    		if (playlist != null)
    		{
    			activity.playlist = playlist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setMode(playlistMode);

    			activity.syncPlayer(activity.playlist);

				activity.refreshList(activity.getListView());

				if (start)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
    		}

			// Progress is hidden even when the manager has no current playlist.
			activity.hideRefreshProgress();

		}
    	else if ("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    	{

    	}
    	else if ("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.ERROR".equals(action))
    	{
    		String stringExtra = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
    		if (stringExtra != null) {
	    		// valueOf throws for a status string that is not a PlaylistStatus name.
	    		PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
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
