package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Radio76227 to the playback service when it binds.
 */
final class AudioConnection implements ServiceConnection {
    final Radio76227 owner;

    AudioConnection(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceBound = true;
        // The service keeps its place when it already plays this station; an idle service gets
        // the screen's playlist.
        if (owner.playlist != null) {
            owner.syncServicePlaylist(owner.playlist);
            owner.updateListView(owner.getListView());
        }
        owner.updateNowPlaying();
        if (owner.isPlayingPlaylist() && owner.audioService.getState() == PlaybackState.Paused) {
            owner.startProgressTimer();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.serviceBound = false;
        owner.audioService = null;
    }
}
