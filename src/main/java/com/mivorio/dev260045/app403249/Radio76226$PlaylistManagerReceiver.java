/*
 * Applies the playlist manager service's replies to the activity. A loaded or expanded playlist
 * replaces activity.playlist, keeps the stored shuffle mode but resets repeat to OFF, is synced
 * with the bound audio service and redrawn in the list. A load also saves the playlist back and
 * refreshes the playback controls. A failed load starts an expansion. An expand reply or an
 * expansion error clears the refresh spinner that expandPlaylist shows.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76226$PlaylistManagerReceiver
    extends BroadcastReceiver
{
    final Radio76226 activity;

    public Radio76226$PlaylistManagerReceiver(final Radio76226 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // playing is computed before activity.playlist is replaced, so it compares the
            // service's playlist with the old one. It is true when the service holds no playlist
            // yet or holds one isSame as the old list, and false when no service is bound.
            boolean playing = activity.audioService != null ?
                    (activity.audioService.getPlaylist() != null ?
                            activity.audioService.getPlaylist().isSame(activity.playlist) : true)
                            : false;
            
            // Repeat always restarts at OFF for a newly loaded list, whatever REPEAT_MODE holds in
            // preferences. Shuffle mode comes from getPlaylistMode, so it carries over.
            RepeatMode oldRepeat = Radio76226.getDefaultRepeatMode();
            PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
            // A null playlist from the manager leaves the list and controls untouched.
            Playlist newPlaylist = Radio76226_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(oldRepeat);
                activity.playlist.setMode(oldPlaylistMode);
                // The service's current track is copied into the new list before the list view is
                // rebuilt from it.
                Radio76226.syncServicePlaylist(activity, activity.playlist);
                Radio76226.refreshListFor(activity, activity.getListView());
                
                // Only the load path saves the playlist back through the manager; the expand path
                // does not save here.
                activity.savePlaylist();
                
                // syncServicePlaylist can return early without handing the list over, so a list
                // judged playing beforehand is given to the service again here.
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                Radio76226.isSeekBarShown();
                Radio76226.isTimeShown();
                activity.refreshPlaybackState();

                // refreshPlaybackState never starts the ticker, so a paused service needs it
                // started here.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Radio76226.startProgressBlink(activity);
                }
                
                Radio76226.isCacheShown();
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the activity asks the manager to build one
            // from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same replacement as PLAYLIST_LOADED, but without saving, without refreshing playback
            // state and without the ticker check.
            boolean playing = activity.audioService != null ?
                    (activity.audioService.getPlaylist() != null ?
                            activity.audioService.getPlaylist().isSame(activity.playlist) : true)
                            : false;
            
            RepeatMode oldRepeat = Radio76226.getDefaultRepeatMode();
            PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio76226_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(oldRepeat);
                activity.playlist.setMode(oldPlaylistMode);
                Radio76226.syncServicePlaylist(activity, activity.playlist);
                Radio76226.refreshListFor(activity, activity.getListView());
                
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                Radio76226.isCacheShown();
            }
            
            // Runs whether or not a playlist arrived, so the spinner started by expandPlaylist is
            // cleared on every expand reply.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches this point. The STATUS extra names a PlaylistStatus,
            // and only ERROR_EXPANDING acts, by hiding the refresh spinner.
            String status = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (status != null) {
                // A status name that is not a PlaylistStatus makes valueOf throw
                // IllegalArgumentException.
                PlaylistStatus code = PlaylistStatus.valueOf(status);
                switch (code) {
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
