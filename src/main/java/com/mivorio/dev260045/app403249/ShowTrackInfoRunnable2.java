package com.mivorio.dev260045.app403249;

final class ShowTrackInfoRunnable2 implements Runnable {
   final Radio76228 activity;
   final AudioItem track;

   ShowTrackInfoRunnable2(Radio76228 radio, AudioItem audioItem) {
      activity = radio;
      track = audioItem;
   }

   /**
    * Opens dialog 2 with only the title and description filled. Unlike TrackInfoCallback5, the change
    * is signalled before the fields are set.
    */
   @Override
   public final void run() {
      activity.removeDialog(3);
      activity.pendingItem = null;
      activity.loadTask = null;
      activity.trackInfoTitle = track.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = track.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
   }
}
