/*
 * Applies the results that Radio76229_PlaylistManager broadcasts back to the activity. The flow
 * starts in loadPlaylist: LOADED takes the stored playlist, while NOT_LOADED calls expandPlaylist,
 * which later answers with EXPANDED or ERROR. Both LOADED and EXPANDED read the playlist from the
 * manager's static holder, apply the repeat and playlist modes, make it the activity's playlist,
 * sync it with the service and refresh the list. LOADED also saves the playlist and updates the
 * now-playing display. EXPANDED and an ERROR carrying ERROR_EXPANDING hide the refresh spinner
 * that expandPlaylist showed.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76229$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio76229 mActivity;

    public Radio76229$PlaylistManagerReceiver(Radio76229 a) { mActivity = a; }

    @Override
    public void onReceive(Context context, Intent intent) {

        // This stays true when the service has no playlist yet, so a fresh service is handed the
        // new playlist as well.
        boolean isPlayingPlaylist = true;
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Because && binds tighter than ||, the flag is cleared when there is no service, or
            // when the service holds a playlist that is not the same one; a null service playlist
            // keeps it true.
            if (mActivity.mAudioService == null
                    || mActivity.mAudioService.getPlaylist() != null
                    && !mActivity.mAudioService.getPlaylist().isSame(mActivity.mPlaylist)) {
                isPlayingPlaylist = false;
            }

            // getDefaultRepeatMode returns OFF, so a loaded playlist starts with repeat off
            // whatever the REPEAT_MODE preference holds.
            RepeatMode playlistRepeatMode = Radio76229.getDefaultRepeatMode();
            PlaylistMode playlistPlaymode = mActivity.getPlaylistMode();

            // A null result means there is nothing to apply, and for LOADED nothing else in this
            // branch runs.
            Playlist loadedPlaylist = Radio76229_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                mActivity.mPlaylist = loadedPlaylist;
                mActivity.mPlaylist.setRepeatMode(playlistRepeatMode);
                mActivity.mPlaylist.setMode(playlistPlaymode);

                // syncServicePlaylist copies the service's current track and state onto the new
                // object when the service plays a matching playlist, and returns early when it
                // plays a different one.
                mActivity.syncServicePlaylist(mActivity.mPlaylist);

                mActivity.updateListView(mActivity.getListView());
                // Only the LOADED path writes the playlist back through the manager's SAVE action.
                mActivity.savePlaylist();

                // A true flag implies mAudioService is not null, because a null service clears it
                // above, so these calls cannot hit a null service.
                if (isPlayingPlaylist) {
                    mActivity.mAudioService.setPlaylist(mActivity.mPlaylist);
                    mActivity.mAudioService.refresh();
                }

                Radio76229.isSeekable();
                Radio76229.isStreamPlayer();
                mActivity.updateNowPlaying();

                // Resumes blinking for a service that is already paused on this playlist, as a
                // Paused broadcast would have done.
                if (mActivity.mAudioService != null && mActivity.isPlayingPlaylist()
                        && mActivity.mAudioService.getState() == PlaybackState.Paused) {
                    mActivity.startBlinking();
                }

                Radio76229.usesAudioCache();
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so one is built from the resource arrays and
            // expanded.
            mActivity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same ownership test as in the LOADED branch, repeated because the service may have
            // switched playlists meanwhile.
            if (mActivity.mAudioService == null
                    || mActivity.mAudioService.getPlaylist() != null
                    && !mActivity.mAudioService.getPlaylist().isSame(mActivity.mPlaylist)) {
                isPlayingPlaylist = false;
            }

            RepeatMode playlistRepeatMode = Radio76229.getDefaultRepeatMode();
            PlaylistMode playlistPlaymode = mActivity.getPlaylistMode();

            Playlist loadedPlaylist = Radio76229_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                mActivity.mPlaylist = loadedPlaylist;
                mActivity.mPlaylist.setRepeatMode(playlistRepeatMode);
                mActivity.mPlaylist.setMode(playlistPlaymode);

                mActivity.syncServicePlaylist(mActivity.mPlaylist);

                mActivity.updateListView(mActivity.getListView());

                if (isPlayingPlaylist) {
                    mActivity.mAudioService.setPlaylist(mActivity.mPlaylist);
                    mActivity.mAudioService.refresh();
                }

                Radio76229.usesAudioCache();
            }
            // The spinner is hidden even when the manager produced no playlist.
            mActivity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status name must match a PlaylistStatus constant, since valueOf throws
            // IllegalArgumentException otherwise; only ERROR_EXPANDING changes the UI.
            String stringStatus = intent.getStringExtra(
                    "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
            if (stringStatus != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);

                switch (status) {
                    case ERROR_EXPANDING:
                        mActivity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
