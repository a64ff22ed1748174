/*
 * Installs the playlist held by the playlist manager service as the activity's playlist when that
 * service reports a result. Both the loaded and the expanded broadcasts fetch the manager's static
 * current playlist, reset repeat to OFF, apply the stored shuffle mode, hand it to the audio
 * service and rebuild the list. A load also saves the playlist again and refreshes the now-playing
 * display. A failed load starts an expansion instead. The expanded and the expansion-error
 * broadcasts both hide the refresh spinner.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76230$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio76230 activity;

    public Radio76230$PlaylistManagerReceiver(Radio76230 act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced. It is true when the service
            // has no playlist, or is playing the playlist the activity showed, and only then does
            // the new playlist take over the service.
            boolean audioServicePlaylistSelected =
                activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSame(activity.playlist));
            // Repeat is always reset to OFF here; the REPEAT_MODE preference is not consulted.
            RepeatMode currentRepeatMode = RepeatMode.OFF;
            PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
            // A null result from the manager leaves the activity's playlist, the list and the
            // service untouched.
            Playlist newPlaylist = Radio76230_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setMode(currentPlaylistMode);
                // syncServicePlaylist carries the service's current track across to the new
                // playlist when the service is playing an equivalent one.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // The freshly loaded playlist is written back through the manager's SAVE action.
                activity.savePlaylist();
                if (audioServicePlaylistSelected) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // If the service is paused on this playlist, the progress timer is started again,
                // matching the Paused state handling.
                if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing could be loaded, the playlist is rebuilt from the resource arrays; the
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean audioServicePlaylistSelected =
                    activity.audioService != null && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSame(activity.playlist));
			RepeatMode currentRepeatMode = RepeatMode.OFF;
            PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio76230_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setMode(currentPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // The same takeover rule as for a load applies, but an expansion skips saving here
                // and does not refresh the now-playing display.
                if (audioServicePlaylistSelected) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for an unknown status name. Of the statuses, only ERROR_EXPANDING
                // triggers any action.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }

}
