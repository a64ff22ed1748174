/*
 * Passes a resolved load for one track to the activity's applyTrackInfo. On error codes -3 and -1
 * it records the failing URL in lastHtml; any other code leaves the activity unchanged.
 */
package com.mivorio.dev260045.app403249;

final class TrackLoadCallback implements TrackCallback {
   final Radio76228 activity;
   final AudioItem track;

   TrackLoadCallback(Radio76228 radio, AudioItem audioItem) {
      activity = radio;
      track = audioItem;
   }

   @Override
   public final void onTrackResult(LoadResult resolved) {
      activity.applyTrackInfo(track, resolved);
   }

   @Override
   public final void onError(String url, int errorType) {
      String message = "onError: " + errorType + " for: " + url;
      switch (errorType) {
      case -3:
      case -1:
         activity.lastHtml = url;
      }
   }
}
