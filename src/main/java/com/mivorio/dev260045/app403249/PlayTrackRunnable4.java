package com.mivorio.dev260045.app403249;

final class PlayTrackRunnable4 implements Runnable {
   final Radio76229 activity;
   final AudioItem track;
   final ResolvedTrack result;

   PlayTrackRunnable4(Radio76229 radio, AudioItem audioItem, ResolvedTrack resolved) {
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
      Radio76229.fillTrackInfo(activity, track, result);
      Radio76229.refreshTrackInfoView(activity);
      activity.mShowingTrackInfo = true;
      activity.showDialog(2);
      Radio76229.setTrackTitle(activity, track.getUrl());
   }
}
