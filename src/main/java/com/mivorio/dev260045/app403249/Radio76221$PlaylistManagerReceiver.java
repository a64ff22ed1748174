/*
 * Applies results from the playlist manager service to the radio activity. After a load or expand
 * broadcast it takes the manager's current playlist, resets its repeat mode to off, gives it the
 * activity's current shuffle mode, and hands it to the activity, the list view and, when the
 * service has no playlist or already holds the same one, the audio service. A failed load makes
 * the activity build and expand a new playlist instead. Expand completion and an expand error both
 * hide the refresh progress indicator. Only the load path saves the playlist back and restarts the
 * progress timer for a paused track.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76221$PlaylistManagerReceiver
        extends BroadcastReceiver {
    /**
     * Activity whose playlist, service reference and UI helpers this receiver drives.
     */
    final Radio76221 radio;

    /**
     * @param outer The list activity
     */
    public Radio76221$PlaylistManagerReceiver(Radio76221 outer) {
        super();

        radio = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final RepeatMode repeatMode;
        final PlaylistMode playlistMode;
        final String action = intent.getAction();
        boolean busy, same;
        if ("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // busy is computed before radio.playlist is replaced, so isSame compares the service
            // list with the old activity list; with no bound service it is false and the service
            // is left alone.
            busy = radio.audioService != null && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSame(radio.playlist));
            repeatMode = RepeatMode.OFF;
            playlistMode = radio.currentPlaylistMode();
            // The manager publishes the loaded playlist through static state; a null result leaves
            // the activity's playlist and list unchanged.
            Playlist tempList = Radio76221_PlaylistManager.getCurrentPlaylist();
            if (tempList != null) {
                radio.playlist = tempList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setMode(playlistMode);
                radio.applyPlaylist(radio.playlist);
                radio.updateListView(radio.getListView());

                // Saving right after a load hands the playlist, now carrying the reset repeat and
                // shuffle modes, back to the manager to be written.
                radio.savePlaylist();

                if (busy) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.refreshPlaybackUi();

                // A paused track on this playlist restarts the progress timer, as a Paused state
                // broadcast does.
                if (radio.audioService != null && radio.isPlayingPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.progressTimer != null) {
                        radio.progressTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved playlist could be loaded, the activity builds one and asks the manager
            // to expand it instead.
            radio.requestPlaylistExpand();
        } else if ("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do.
        } else if ("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as the load case, without saving the playlist or restarting the timer.
            busy = radio.audioService != null && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSame(radio.playlist));
            repeatMode = RepeatMode.OFF;
            playlistMode = radio.currentPlaylistMode();
            Playlist tempList = Radio76221_PlaylistManager.getCurrentPlaylist();
            if (tempList != null) {
                radio.playlist = tempList;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setMode(playlistMode);
                radio.applyPlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                if (busy) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // Progress is hidden even when the manager returned no playlist, since the expand has
            // finished either way.
            radio.hideProgress();
        } else if ("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusStr =
                    intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws for an unknown status name; only ERROR_EXPANDING hides the
                // progress indicator and other statuses are ignored.
                PlaylistStatus status =
                        PlaylistStatus.valueOf(statusStr);
                switch(status) {
                    case ERROR_EXPANDING: {
                        radio.hideProgress();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }
}
