/*
 * Handles loaded metadata for one track: it closes dialog 3 and fills the activity's mTrackInfo
 * fields before opening dialog 2. Title and description come from the track. Artist, album and
 * year come from trackInfo, or are empty strings when it is null. Shoutcast is left blank, the
 * scroll resets to 0, and the item and task are cleared.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoCallbackB implements MetadataListener {
   final Radio76229 activity;
   final AudioItem track;

   TrackInfoCallbackB(Radio76229 radio, AudioItem audioItem) {
      activity = radio;
      track = audioItem;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo trackInfo) {
      activity.removeDialog(3);
      activity.mTrackInfoItem = null;
      activity.mTrackInfoTitle = track.getTitle();
      if (trackInfo != null) {
         activity.mTrackInfoArtist = trackInfo.getArtist();
         activity.mTrackInfoAlbum = trackInfo.getAlbum();
         activity.mTrackInfoYear = trackInfo.getYear();
      } else {
         activity.mTrackInfoArtist = "";
         activity.mTrackInfoAlbum = "";
         activity.mTrackInfoYear = "";
      }
      activity.mTrackInfoShoutcast = "";
      activity.mTrackInfoDescription = track.getDescription();
      activity.mTrackInfoScrollY = 0;
      activity.mShowingTrackInfo = true;
      activity.mTrackInfoTask = null;
      activity.showDialog(2);
   }
}
