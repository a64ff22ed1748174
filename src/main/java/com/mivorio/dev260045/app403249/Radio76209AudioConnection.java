/*
 * Connects Radio76209 to the audio service. On connection it stores the service from the binder,
 * marks it bound, hands over the screen's playlist and rebinds the list when there is one, then
 * refreshes the playback controls. On disconnection it clears both fields, so other code must
 * check serviceBound or a null audioService first.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio76209AudioConnection implements ServiceConnection {
    final Radio76209 owner;

    Radio76209AudioConnection(Radio76209 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceBound = true;
        // The service keeps its place when it already plays this station; an idle service gets
        // the screen's playlist.
        if (owner.playlist != null) {
            owner.updateServicePlaylist(owner.playlist);
            owner.bindListView(owner.getListView());
        }
        owner.refreshPlaybackUi();
        // textUpdater is started only when the service is paused on this screen's own playlist;
        // the playing and stopped states do not start it here.
        if (owner.isPlayingPlaylist() && owner.audioService.getState() == PlaybackState.Paused) {
            owner.textUpdater.start();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.serviceBound = false;
        owner.audioService = null;
    }
}
