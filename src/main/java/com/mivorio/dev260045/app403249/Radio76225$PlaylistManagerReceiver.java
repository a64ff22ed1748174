/*
 * Reacts to the playlist manager's broadcasts by installing a loaded or expanded playlist in the
 * radio activity and, when the service holds no playlist or the same one, in the audio service
 * too. In both cases the playlist is read from the manager's static current playlist, given the
 * activity's repeat and playlist modes, synced to the service and shown in the list; a loaded one
 * is also saved straight back. A failed load starts an expansion instead. Finishing an expansion,
 * or an expansion error, hides the refresh spinner, while a saved playlist needs no action.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76225$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio76225 radio;

    public Radio76225$PlaylistManagerReceiver(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service exists and holds either no playlist or one that isSame
        // matches; only then is the new playlist pushed to the service directly below.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so this reads: no service, or a service holding a playlist
            // that differs from the activity's.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSame(radio.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode = radio.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager's static slot, filled by the activity's expandPlaylist and savePlaylist
            // before they start the manager; a null result skips every update.
            final Playlist currentPlaylist = Radio76225_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setMode(playlistMode);
                // Carries the service's current track and player state into the new playlist when
                // the service holds the same playlist; does nothing without a service.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                // A loaded playlist is saved again straight away; savePlaylist also resets the
                // manager's current playlist to this one.
                radio.savePlaylist();
                if (updateService) {
                    // updateService can only still be true when audioService is non-null, so this
                    // call relies on the check above.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshPlaybackUi();
                // A paused player gets its blinking time back once the UI has been refreshed.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startBlinking();
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to expanding from the track resources, which shows the
            // refresh spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING error arrives.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSame(radio.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode = radio.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist currentPlaylist = Radio76225_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // Hidden even when no playlist was available, so the spinner never outlasts the
            // expansion.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (stateName != null) {
                // valueOf throws for a status name that matches no PlaylistStatus; only
                // ERROR_EXPANDING has an effect, ending the refresh spinner.
                final PlaylistStatus status = PlaylistStatus.valueOf(stateName);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
