/*
 * Connects Radio76222 to AudioService and keeps both sides on one playlist. On connect it stores
 * the service and refreshes the now-playing display. It restarts the progress blink when this
 * playlist is paused, then either gives the activity's playlist to an empty service or adopts the
 * service's matching one. Finally it plays track 0 if this is the first launch. Disconnect only
 * clears serviceBound.
 */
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
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startProgressBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own, followed by a
            // refresh and the activity's repeat mode.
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
            // firstLaunch is cleared right after the call, so track 0 starts at most once, and
            // only when the activity has a playlist.
            if (this.radio.firstLaunch) {
                this.radio.playTrackAt(0);
                this.radio.firstLaunch = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
