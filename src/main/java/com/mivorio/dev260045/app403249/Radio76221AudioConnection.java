/*
 * Connects Radio76221 to the audio service. On connection it stores the service from the binder,
 * marks it bound, applies the screen's playlist and updates the list when there is one, then
 * refreshes the playback controls. On disconnection it clears both fields, so other code must
 * check serviceBound or a null audioService first.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio76221AudioConnection implements ServiceConnection {
    final Radio76221 radio;

    Radio76221AudioConnection(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        // The service keeps its place when it already plays this station; an idle service gets
        // the screen's playlist.
        if (radio.playlist != null) {
            radio.applyPlaylist(radio.playlist);
            radio.updateListView(radio.getListView());
        }
        radio.refreshPlaybackUi();
        // progressTimer is started only when the service is paused on this screen's own playlist;
        // the playing and stopped states do not start it here.
        if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.start();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
        radio.audioService = null;
    }
}
