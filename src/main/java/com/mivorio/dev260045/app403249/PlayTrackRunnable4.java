/*
 * Closes dialog 3, copies the resolved load result into the activity's track fields, resets the
 * saved scroll to the top and opens dialog 2. The title is set from the track's URL only after the
 * dialog is shown.
 */
package com.mivorio.dev260045.app403249;

final class PlayTrackRunnable4 implements Runnable {
   final Radio76229 activity;
   final AudioItem track;
   final LoadResult result;

   PlayTrackRunnable4(Radio76229 radio, AudioItem audioItem, LoadResult resolved) {
      activity = radio;
      track = audioItem;
      result = resolved;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      activity.applyTrackMetadata(track, result);
      activity.mTrackInfoScrollY = 0;
      activity.mShowingTrackInfo = true;
      activity.showDialog(2);
      activity.setTrackTitle(track.getUrl());
   }
}
