package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Radio76222 radio;

    PlaylistServiceConnection(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        Radio76222.access$3800();
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio76222.access$6700(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.reset();
                AudioService audioService3 = this.radio.audioService;
                audioService3.setOptions(Radio76222.access$4600());
            } else if (this.radio.playlist.hasSameSource(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.reset();
                AudioService audioService4 = this.radio.audioService;
                audioService4.setOptions(Radio76222.access$4600());
                Radio76222.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio76222.access$4600();
            if (this.radio.firstLaunch) {
                Radio76222.access$7300(this.radio);
                Radio76222.access$7400(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
