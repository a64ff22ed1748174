package com.mivorio.dev260045.app403249;

final class PlayTrackRunnableB implements Runnable {
   final Radio76230 activity;
   final AudioItem track;
   final ResolvedTrack result;

   PlayTrackRunnableB(Radio76230 radio, AudioItem audioItem, ResolvedTrack resolved) {
      activity = radio;
      track = audioItem;
      result = resolved;
   }

   /**
    * Replaces dialog 3 with dialog 2 showing the resolved info, then sets the title from the track
    * URL.
    */
   @Override
   public final void run() {
      activity.removeDialog(3);
      Radio76230.postTrackInfo(activity, track, result);
      Radio76230.refreshTrackInfoView(activity);
      activity.showingTrackInfo = true;
      activity.showDialog(2);
      Radio76230.setTrackTitle(activity, track.getUrl());
   }
}
