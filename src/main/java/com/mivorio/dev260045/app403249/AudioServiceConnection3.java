/*
 * Connects a Radio76216 activity to the audio playback service. On connect it stores the service,
 * marks it bound, refreshes the now-playing display and restarts the time updater when a playlist
 * is paused. It then reconciles the activity's playlist with the service's. On disconnect it only
 * clears the bound flag, leaving audioService as it was.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Radio76216 radio;

    AudioServiceConnection3(Radio76216 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so binding this connection to a service with any
        // other binder type throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.timeUpdater.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // A non-empty service list that matches the local one replaces it, so both sides share
            // the service's instance. A non-empty list that does not match changes neither side.
            // An empty or absent list is filled from the activity's playlist.
            if (serviceList != null && serviceList.size() != 0) {
                if (radio.playlist.isSame(serviceList)) {
                    radio.playlist = serviceList;
                    radio.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }

            // List and mode state are restored only while initialLoad is set.
            if (radio.initialLoad) {
                radio.updateServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
