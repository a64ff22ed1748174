/*
 * Applies the playlist manager service's results to a Radio76209 screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist, set to repeat OFF and the screen's
 * current mode, pushed to the audio service and bound to the list. A failed load triggers an
 * expansion instead. A finished expansion and an expansion error both hide the refresh progress.
 * The activity registers this receiver in onStart and removes it in onStop.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76209$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio76209 activity;

    public Radio76209$PlaylistManagerReceiver(Radio76209 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared below when the service is missing or holds a different playlist. Both update
        // branches read it.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so the flag drops when there is no service, or when the
            // service holds a playlist that is not the activity's. Because a null service clears
            // the flag, the direct service calls below never run on null.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSame(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read before activity.playlist is replaced, so the previous playlist's
            // shuffle setting carries over to the new one.
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio76209_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, nothing changes.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setMode(mode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.bindListView(this.activity.getListView());
                // Only the load branch saves the playlist and refreshes the playback UI; the
                // expand branch does neither.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.refreshPlaybackUi();
                // When the service is paused on this playlist, the repeating updater is restarted,
                // which is the same step the Paused state broadcast takes.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if (this.activity.textUpdater != null) {
                        this.activity.textUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing stored could be loaded, so an expansion request builds the playlist from the
            // resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSame(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio76209_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setMode(mode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.bindListView(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // Progress is hidden even when the manager returned no playlist.
            this.activity.hideProgress();
        } else if (!"com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
