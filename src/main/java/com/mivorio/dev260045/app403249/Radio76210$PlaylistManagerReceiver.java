/*
 * Applies the results of the playlist manager service to the activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat mode OFF and the current playlist mode,
 * is synced into the Audio Service and is shown in the list. A PLAYLIST_NOT_LOADED broadcast
 * starts an expansion instead, and the end of an expansion or an expansion error hides the refresh
 * progress. Only the loaded path also saves the playlist and restarts the pause blink when the
 * service is paused on it.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for messages sent by the Playlist Manager
 */
public class Radio76210$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio76210 radio;

    public Radio76210$PlaylistManagerReceiver(Radio76210 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // playingHere is computed before the activity's playlist is replaced, so it compares
            // the service's playlist with the old one. A bound service with no playlist counts as
            // playing here.
            final Playlist currentPlaylist2 = radio.audioService == null ? null : radio.audioService.getPlaylist();
            boolean playingHere = radio.audioService != null
                    && (currentPlaylist2 == null || currentPlaylist2.isSame(radio.playlist));
            // Repeat mode is always set to OFF on a new playlist, whatever the repeat box saved
            // under REPEAT_MODE.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist newPlaylist = Radio76210_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, the activity's playlist, list and service
            // are all left unchanged.
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setMode(playlistMode);
                // syncServicePlaylist hands the new playlist to a bound service unless the service
                // holds a different, non-matching playlist. The setPlaylist below repeats the
                // hand-over only when this screen owned playback before the reload.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                // Saving through the manager also makes the activity's playlist the manager's
                // current playlist again.
                radio.savePlaylist();
                if (playingHere) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshNowPlaying();
                if (radio.audioService != null) {
                    // After a reload, a service that is paused on this playlist gets its time
                    // blink restarted, as the Paused broadcast would have done.
                    if (radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.progressHelper != null) {
                            radio.progressHelper.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // auto-expand playlist if it could not be loaded
            radio.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final Playlist currentPlaylist1 = radio.audioService == null ? null : radio.audioService.getPlaylist();
            boolean playingHere = radio.audioService != null
                    && (currentPlaylist1 == null || currentPlaylist1.isSame(radio.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist newPlaylist = Radio76210_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                if (playingHere) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The progress is hidden even when no expanded playlist was available, so an expansion
            // broadcast always ends the refresh spinner.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a status name that is not a constant. Only ERROR_EXPANDING
                // has an effect here, and every other status is ignored.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
