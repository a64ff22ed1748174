/*
 * Reacts to the playlist manager's broadcasts for the Radio76220 activity it wraps. On a loaded or
 * expanded playlist it takes the manager's static current playlist into the activity, forces
 * repeat mode off and keeps the activity's playlist mode. It then decides whether the playback
 * service should take the new playlist: a service holding a playlist that is not the same keeps
 * its own, while a compatible one gets the new list with its current track matched to what the
 * service plays. A failed load falls back to expanding the playlist, and the expanded and
 * expand-error paths hide the refresh progress.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Broadcast receiver for playlist manager updates
 */
public class Radio76220$PlaylistManagerReceiver extends BroadcastReceiver {
   /**
    * Fixed at construction; every handler writes the result into this activity's playlist and
    * views.
    */
   final Radio76220 radio;
    
   public Radio76220$PlaylistManagerReceiver(Radio76220 radio) {
      this.radio = radio;
   }
    
   @Override
    public void onReceive (Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before radio.playlist is replaced, so it compares the service against the
         // playlist the activity had before this broadcast. A service with no playlist also counts
         // as playing it.
         boolean playerIsPlayingPlaylist = radio.audioService != null 
                     && (radio.audioService.getPlaylist() == null 
                     || radio.audioService.getPlaylist().isSame(radio.playlist));
         // Repeat mode is always reset to OFF here. The shuffle or sequential mode is carried over
         // from the activity's playlist, the service, or the stored preference, in that order.
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = radio.getPlaylistMode();
         // The manager hands its result over through a static current playlist, which
         // expandPlaylist and savePlaylist also set; when it is null, nothing below runs.
         Playlist playlist = Radio76220_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            radio.playlist = playlist;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setMode(playlistMode);
            if (radio.audioService != null && playlist != null) {
               boolean attachPlaylist = true;
               Playlist servicePlaylist = radio.audioService.getPlaylist();
               if (servicePlaylist != null) {
                  Playlist.debugDump();
                  if (!servicePlaylist.isIdentical(radio.playlist)) {
                     // Service and activity are referencing different playlists
                     if (servicePlaylist.isSame(playlist)) {
                        // The new playlist is compatible
                        int j = servicePlaylist.getCurrentTrack();
                        // The service's own current index is kept only when it points at the item
                        // the service is actually playing. Otherwise the playing item is searched
                        // for in the new playlist. Example: the service's index 4 holds another
                        // track and the playing one is at index 2 of the new list, so j becomes 2.
                        if (j == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(j), radio.audioService.getCurrentItem())) {
                           AudioItem audioItem = radio.audioService.getCurrentItem();
                           j = audioItem != null ? playlist.indexOfItem(audioItem) : -1;
                           // Lookup by location is the fallback when no entry equals the playing
                           // item; a null current item leaves j at -1.
                           if (j == -1 && audioItem != null) {
                              j = playlist.indexOfUri(audioItem.getUrl());
                           }
                        }
                        // Select the current item if it was found in the new playlist
                        if (playlist.isValidIndex(j)) {
                           playlist.setCurrentTrack(j);
                        }
                     } else {
                        // The service keeps its own playlist
                        attachPlaylist = false;
                     }
                  }
                  if (attachPlaylist) {
                     // Reached for an identical playlist and for a compatible one. The new
                     // playlist takes the service's current playback state before it is handed
                     // over.
                     playlist.setPlayerState(radio.audioService.getState());
                  }
               }
               if (attachPlaylist) {
                  // attachPlaylist starts true, so a service with no playlist also receives the
                  // new one; refresh is called right after each handover.
                  radio.audioService.setPlaylist(playlist);
                  radio.audioService.refresh();
               }
            }
            radio.updatePlaylistView(radio.getListView());
            // Only the loaded path saves here. The expand request from the activity already asks
            // the manager to save after expanding.
            radio.savePlaylist();
            // Because this flag was taken against the previous playlist, it can hand
            // radio.playlist, which is the same object as playlist, to the service even after the
            // checks above left the service on its own list.
            if (playerIsPlayingPlaylist) {
                  radio.audioService.setPlaylist(radio.playlist);
                  radio.audioService.refresh();
            }
            radio.updatePlaybackUi();
            // A paused service restarts the progress indicator, as the Paused case of the audio
            // service receiver does.
            if (radio.audioService != null) {
               if (radio.isPlayingPlaylist()) {
                  if (radio.audioService.getState() == PlaybackState.Paused) {
                     if (radio.progressIndicator != null) {
                           radio.progressIndicator.start();
                     }
                  }
               }
            }
         }
      } else if ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // When there is no stored playlist, the activity builds a new one from resources and asks
         // for expansion; the outcome returns here as PLAYLIST_EXPANDED or ERROR.
         radio.expandPlaylist();
      } else if ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // These are the same adoption steps as the loaded case, but without a save. The refresh
         // progress is hidden afterwards even if no playlist was produced.
         boolean playerIsPlayingPlaylist = radio.audioService != null 
                     && (radio.audioService.getPlaylist() == null 
                     || radio.audioService.getPlaylist().isSame(radio.playlist));
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = radio.getPlaylistMode();
         Playlist playlist = Radio76220_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            radio.playlist = playlist;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setMode(playlistMode);
            if (radio.audioService != null && playlist != null) {
               boolean attachPlaylist = true;
               Playlist servicePlaylist = radio.audioService.getPlaylist();
               if (servicePlaylist != null) {
                  Playlist.debugDump();
                  if (!servicePlaylist.isIdentical(radio.playlist)) {
                     // Service and activity are referencing different playlists
                     if (servicePlaylist.isSame(playlist)) {
                        // The new playlist is compatible
                        int j = servicePlaylist.getCurrentTrack();
                        if (j == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(j), radio.audioService.getCurrentItem())) {
                           AudioItem audioItem = radio.audioService.getCurrentItem();
                           j = audioItem != null ? playlist.indexOfItem(audioItem) : -1;
                           if (j == -1 && audioItem != null) {
                              j = playlist.indexOfUri(audioItem.getUrl());
                           }
                        }
                        // Select the current item if it was found in the new playlist
                        if (playlist.isValidIndex(j)) {
                           playlist.setCurrentTrack(j);
                        }
                     } else {
                        // The service keeps its own playlist
                        attachPlaylist = false;
                     }
                  }
                  if (attachPlaylist) {
                     playlist.setPlayerState(radio.audioService.getState());
                  }
               }
               if (attachPlaylist) {
                  radio.audioService.setPlaylist(playlist);
                  radio.audioService.refresh();
               }
            }
            radio.updatePlaylistView(radio.getListView());
            if (playerIsPlayingPlaylist) {
                  radio.audioService.setPlaylist(radio.playlist);
                  radio.audioService.refresh();
            }
         }
         radio.hideRefreshProgress();
      } else if ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // Nothing to do here
      } else if ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusText = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
         if (statusText != null) {
            // A missing or unknown status name leaves status null. Only ERROR_EXPANDING hides the
            // refresh progress; other errors leave it as it is.
            PlaylistStatus status = null;
            try {
               status = PlaylistStatus.valueOf(statusText);
            } catch (IllegalArgumentException e) {
               status = null;
            }
            if (status == PlaylistStatus.ERROR_EXPANDING) {
               radio.hideRefreshProgress();
            }
         }
      } 
    }
}
