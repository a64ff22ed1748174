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
		radio.refreshPlayback();
		radio.updateNowPlaying();
		if (radio.audioService != null) {
			if (radio.isPlaylistActive()) {
				// Playback UI is resumed only for an active playlist whose service is paused.
				if (radio.audioService.getState() == PlaybackState.Paused) {
					radio.resumePlaybackUi();
				}
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist incoming = radio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced with this one; a non-empty one is
			// adopted only when it matches.
			if (incoming == null || incoming.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				// refreshState() is called for its result, which applyState pushes into the
				// service.
				radio.audioService.applyState(radio.refreshState());
			} else {
				if (radio.playlist.matches(incoming)) {
					radio.playlist = incoming;
					radio.audioService.refresh();
					radio.audioService.applyState(radio.refreshState());
					radio.refreshState();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(incoming);
					}
				}
			}
			radio.refreshState();
			// Saved state and list are restored only when an initial load is pending.
			if (radio.needsInitialLoad) {
				radio.restoreSavedState();
				radio.restoreSavedList();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}
}
