package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Radio76219 radio;

	PlaybackServiceConnection(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;

		Radio76219.syncPlaylistState();

		radio.updatePlaybackUi();

		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
			Radio76219.resumePlayback(radio);
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// If the service has no playlist, it gets ours. If it holds a different one, ours is
			// replaced by the service's and the adapter follows it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);

				radio.audioService.startPlayback();
				radio.audioService.setPlaylistPosition(Radio76219.currentPosition());
			} else if (radio.playlist.differsFrom(servicePlaylist)) {
				radio.playlist = servicePlaylist;

				radio.audioService.startPlayback();
				radio.audioService.setPlaylistPosition(Radio76219.currentPosition());

				Radio76219.currentPosition();

				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Radio76219.currentPosition();

			// Track info is restored and progress updates started only on a fresh start.
			if (radio.isFreshStart) {
				Radio76219.restoreTrackInfo(radio);
				Radio76219.startProgressUpdates(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its reference.
		radio.serviceBound = false;
	}

}
