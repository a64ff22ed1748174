/*
 * Closes dialog 3, fills the activity's track fields from the resolved result, resets the saved
 * scroll to 0 and opens dialog 2. It then sets the title from the track's URL, after showDialog.
 */
package com.mivorio.dev260045.app403249;

final class PlayTrackRunnableB implements Runnable {
   final Radio76230 activity;
   final AudioItem track;
   final LoadResult result;

   PlayTrackRunnableB(Radio76230 radio, AudioItem audioItem, LoadResult resolved) {
      activity = radio;
      track = audioItem;
      result = resolved;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      activity.fillTrackInfo(track, result);
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
      activity.setTrackTitle(track.getUrl());
   }
}
