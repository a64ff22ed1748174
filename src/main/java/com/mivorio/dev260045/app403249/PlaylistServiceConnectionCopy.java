/*
 * Binds Radio76225 to AudioService and aligns their playlists. It stores the service, refreshes
 * the playback UI, and starts blinking when this playlist is paused. It then pushes the activity's
 * playlist into an empty service, or takes over the service's playlist when the two match. The
 * first connect with initialLoad set plays track 0. Disconnect only clears serviceBound.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnectionCopy implements ServiceConnection {
    final Radio76225 radio;

    PlaylistServiceConnectionCopy(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        this.radio.refreshPlaybackUi();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist()) {
            if (this.radio.audioService.getState() == PlaybackState.Paused) {
                this.radio.startBlinking();
            }
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or zero-size service playlist gets the activity's playlist, then a refresh
            // and the activity's repeat mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
            } else if (this.radio.playlist.isSame(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // initialLoad is reset after playTrack, so track 0 plays once, and only when the
            // activity has a playlist.
            if (this.radio.initialLoad) {
                this.radio.playTrack(0);
                this.radio.initialLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
