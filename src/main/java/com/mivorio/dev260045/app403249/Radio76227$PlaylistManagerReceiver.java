/*
 * Reacts to the playlist manager service's broadcasts by installing the playlist that service left
 * in its static current-playlist slot. A loaded or expanded playlist gets repeat mode OFF and the
 * stored playlist mode, is synced to the audio service and shown in the list; only a loaded one is
 * also saved back and refreshes the now-playing display. A failed load starts an expansion, and
 * both a finished expansion and an expansion error hide the refresh spinner.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76227$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio76227 activity;

    public Radio76227$PlaylistManagerReceiver(Radio76227 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action=intent.getAction();
        if("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // switchTracks is worked out before activity.playlist is replaced, so it compares the
            // service's playlist with the old one: true when the service has no playlist or
            // already holds the same one.
            final boolean switchTracks=activity.audioService!=null && (activity.audioService.getPlaylist()==null|| activity.audioService.getPlaylist().isSame(activity.playlist));
            final RepeatMode repeatMode=RepeatMode.OFF;
            final PlaylistMode playlistMode=activity.getPlaylistMode();
            Playlist playlist = Radio76227_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist=playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.savePlaylist();
                if(switchTracks){
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // The timer restarts only for a paused service that holds this playlist, the same
                // rule the audio receiver applies to a Paused broadcast.
                if(activity.audioService!=null && activity.isPlayingPlaylist() && activity.audioService.getState()== PlaybackState.Paused){
                    activity.startProgressTimer();
                }
            }
        } else if("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist rebuilds the playlist from resources and later answers with
            // PLAYLIST_EXPANDED or an ERROR broadcast.
            activity.expandPlaylist();
        } else if("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean switchTracks=activity.audioService!=null && (activity.audioService.getPlaylist()==null|| activity.audioService.getPlaylist().isSame(activity.playlist));
            final RepeatMode repeatMode=RepeatMode.OFF;
            final PlaylistMode playlistMode=activity.getPlaylistMode();
            Playlist playlist= Radio76227_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist=playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                if(switchTracks){
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager left no playlist behind.
            activity.hideRefreshProgress();
        } else if(!"com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches this branch, so PLAYLIST_SAVED is matched by nothing;
            // STATUS must name a PlaylistStatus constant, and only ERROR_EXPANDING hides the
            // spinner.
            final String statusText=intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if(statusText!=null){
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
