package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service. On connect it stores the service, updates the
 * now-playing display, starts blinking if this playlist is paused, and reconciles the activity's
 * playlist with the service's. On disconnect only the connected flag is cleared, and the service
 * reference stays set.
 */
final class Radio76218AudioServiceConnection implements ServiceConnection {
    final Radio76218 radio;

    Radio76218AudioServiceConnection(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.connected = true;
        this.radio.updateNowPlaying();
        // Blinking starts only when the service exists, plays this playlist, and is in the Paused
        // state.
        if (!(this.radio.audioService == null || !this.radio.isPlayingThisPlaylist() || this.radio.audioService.getState() != PlaybackState.Paused)) {
            Radio76218.startBlinking(this.radio);
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is given the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
            } else if (this.radio.playlist.isSame(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refresh();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The list is synced with the service, and may start track 0, only on the first load.
            if (this.radio.firstLoad) {
                Radio76218.syncServicePlaylist(this.radio, this.radio.playlist);
                Radio76218.refreshListView(this.radio, this.radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.connected = false;
    }
}
