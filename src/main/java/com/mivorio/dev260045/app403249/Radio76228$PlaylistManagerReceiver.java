/*
 * Takes the playlist manager's broadcasts and installs the result in the Radio76228 activity. A
 * loaded or expanded list is fetched from the manager's static slot and given repeat OFF and the
 * activity's current mode. It is then pushed to the service and shown. A failed load starts an
 * expansion, and the end of an expansion or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76228$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio76228 radio;
    
    public Radio76228$PlaylistManagerReceiver(Radio76228 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is worked out before radio.playlist is replaced. The service counts as
            // following this screen when it has no playlist or its playlist isSame the old one,
            // and only then is it handed the new list below.
            boolean currentlyPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSame(radio.playlist));
            RepeatMode mode = RepeatMode.OFF;
            // The mode is also read before the swap, so the new list keeps the mode of the list it
            // replaces.
            PlaylistMode pl = radio.getPlaylistMode();
            Playlist newList = Radio76228_PlaylistManager.getPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setMode(pl);
                // syncPlaylist carries the service's current track into the new list when both
                // name the same playlist.
                radio.syncPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Only a loaded list is saved here, because the expand request already asks the
                // manager to save after expanding.
                radio.savePlaylist();
                if (currentlyPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updateNowPlaying();
                // A paused player gets its elapsed-time blink restarted after the swap.
                if (radio.audioService != null && radio.isPlayingPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startProgressTimer();
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored list could be used, so a fresh one is built and expanded instead.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean currentlyPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSame(radio.playlist));
            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode pl = radio.getPlaylistMode();
            Playlist newList = Radio76228_PlaylistManager.getPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setMode(pl);
                radio.syncPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (currentlyPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager had no list to hand over.
            radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is ignored. For ERROR only the ERROR_EXPANDING status acts, and
            // valueOf throws on a status name it does not know.
            String status = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
