package com.mivorio.dev260045.app403249;

final class ShowTrackInfoRunnableB implements Runnable {
   final Radio76229 activity;
   final AudioItem track;

   ShowTrackInfoRunnableB(Radio76229 radio, AudioItem audioItem) {
      activity = radio;
      track = audioItem;
   }

   /**
    * Opens dialog 2 with only the title and description filled. Unlike TrackInfoCallbackB, the change
    * is signalled before the fields are set.
    */
   @Override
   public final void run() {
      activity.removeDialog(3);
      activity.mTrackInfoItem = null;
      activity.mTrackInfoTask = null;
      activity.mTrackInfoTitle = track.getTitle();
      activity.mTrackInfoArtist = "";
      activity.mTrackInfoAlbum = "";
      activity.mTrackInfoYear = "";
      activity.mTrackInfoShoutcast = "";
      activity.mTrackInfoDescription = track.getDescription();
      activity.mTrackInfoScrollY = 0;
      activity.mShowingTrackInfo = true;
      activity.showDialog(2);
   }
}
