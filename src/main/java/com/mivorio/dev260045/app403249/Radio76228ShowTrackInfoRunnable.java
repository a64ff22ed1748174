package com.mivorio.dev260045.app403249;

/**
 * Replaces the progress dialog with the track info dialog for a stream's status.
 */
final class Radio76228ShowTrackInfoRunnable implements Runnable {
   final Radio76228 activity;
   final AudioItem track;
   final LoadResult result;

   Radio76228ShowTrackInfoRunnable(Radio76228 radio, AudioItem audioItem, LoadResult loadResult) {
      activity = radio;
      track = audioItem;
      result = loadResult;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      activity.fillTrackInfo(track, result);
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
   }
}
