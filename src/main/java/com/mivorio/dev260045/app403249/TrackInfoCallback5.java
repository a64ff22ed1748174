/*
 * Handles loaded metadata for one track: it closes dialog 3 and fills the activity's track-info
 * fields before opening dialog 2. Title and description come from the track. Artist, album and
 * year come from trackInfo, or are empty when it is null. The Shoutcast field is blank, and the
 * scroll resets to the top. The pending item and load task are cleared.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoCallback5 implements MetadataListener {
   final Radio76228 activity;
   final AudioItem track;

   TrackInfoCallback5(Radio76228 radio, AudioItem audioItem) {
      activity = radio;
      track = audioItem;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo trackInfo) {
      activity.removeDialog(3);
      activity.pendingItem = null;
      activity.trackInfoTitle = track.getTitle();
      if (trackInfo != null) {
         activity.trackInfoArtist = trackInfo.getArtist();
         activity.trackInfoAlbum = trackInfo.getAlbum();
         activity.trackInfoYear = trackInfo.getYear();
      } else {
         activity.trackInfoArtist = "";
         activity.trackInfoAlbum = "";
         activity.trackInfoYear = "";
      }

      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = track.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.loadTask = null;
      activity.showDialog(2);
   }
}
