package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2 implements ServiceConnection {

	final Radio76220 radio;

	PlaybackServiceConnectionV2(Radio76220 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;

		radio.updatePlaybackUi();

		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressIndicator.start();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// If the service has no playlist, it gets ours. If it holds this station's playlist,
			// ours is replaced by the service's and the adapter follows it.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);

				radio.audioService.refresh();
			} else if (radio.playlist.isSame(servicePlaylist)) {
				radio.playlist = servicePlaylist;

				radio.audioService.refresh();

				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// The list is shown, and may start track 0, only on a fresh start.
			if (radio.isFreshStart) {
				radio.updatePlaylistView(radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its reference.
		radio.serviceBound = false;
	}

}
