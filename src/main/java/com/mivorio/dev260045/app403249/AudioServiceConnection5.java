/*
 * Hands the bound audio service to a Radio76231 and marks it bound, then reconciles playlists: a
 * missing or empty service playlist is replaced by the local one, and a matching one is adopted
 * locally and pushed into the list adapter.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

	final Radio76231 radio;
	
	AudioServiceConnection5(Radio76231 radio2) {
		radio = radio2;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder<AudioService> binder = (ServiceBinder<AudioService>) service;
		radio.audioService = binder.getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if (radio.audioService != null) {
			if (radio.isPlaylistActive()) {
				// On reconnect, the progress timer is restarted only for a paused track; a playing
				// or stopped state leaves the timer alone.
				if (radio.audioService.getState() == PlaybackState.Paused) {
					radio.progressTimer.start();
				}
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist incoming = radio.audioService.getPlaylist();
			if (incoming == null || incoming.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
			} else {
				// When the two playlists differ, neither side is changed here.
				if (radio.playlist.isSame(incoming)) {
					radio.playlist = incoming;
					radio.audioService.refresh();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(incoming);
					}
				}
			}
			// The player and the list are brought in line only when an initial load is pending.
			if (radio.needsInitialLoad) {
				radio.syncPlayer(radio.playlist);
				radio.refreshList(radio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}
}
