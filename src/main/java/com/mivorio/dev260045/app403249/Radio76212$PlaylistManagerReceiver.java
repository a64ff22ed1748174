/*
 * Handles the playlist manager service's broadcasts for the radio activity. A loaded or expanded
 * playlist is read from the manager's static current-playlist slot. It gets repeat OFF and the
 * stored playlist mode, is synced into the audio service and is shown in the list. A load also
 * saves it and restarts the paused blink. A failed load starts an expansion, and a finished
 * expansion or an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76212$PlaylistManagerReceiver extends BroadcastReceiver {
    public Radio76212$PlaylistManagerReceiver(Radio76212 activity) {
        super();
        this.activity = activity;
    }

    final Radio76212 activity;

    @Override 
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist field is replaced. It is true when the service has no
            // playlist, or has one with the same contents as the old playlist, and in that case
            // the service is switched over to the new one below.
            boolean sameUrls = (activity.audioService != null && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().isSame(activity.playlist)));
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaybackMode();
            // If the manager's slot is empty, the activity's playlist and the list stay as they
            // were.
            Playlist newPlaylist = Radio76212_PlaylistManager.getCurrentPlaylist();
    
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setMode(mode);
                // syncServicePlaylist keeps the service's current track where it can. refreshList
                // then installs the playlist in the adapter, restores the scroll position and may
                // auto-play on first load.
                Radio76212.syncServicePlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                activity.savePlaylist();
                // sameUrls can only be true when audioService was non-null, so the dereference
                // here has a service to call.
                if (sameUrls) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
    
                activity.updateNowPlaying();
                // If the reloaded playlist belongs to a service that is paused, the blinking
                // indicator is restarted.
                if (activity.audioService != null && activity.isPlaylistPlaying()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressIndicator != null) activity.progressIndicator.start();
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so the activity builds one by expanding the
            // resource arrays instead.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean sameUrls = (activity.audioService != null && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().isSame(activity.playlist)));
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaybackMode();
            Playlist newPlaylist = Radio76212_PlaylistManager.getCurrentPlaylist();
    
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setMode(mode);
                Radio76212.syncServicePlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                if (sameUrls) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager's slot was empty, so it never keeps
            // spinning after an expansion.
            activity.hideRefreshSpinner();
        } else if ("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
    
            if (statusStr != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING has an effect, and it hides the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
    
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
