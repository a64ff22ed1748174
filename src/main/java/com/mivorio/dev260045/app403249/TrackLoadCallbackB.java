/*
 * Passes a resolved load for one track to the activity's showTrackMetadata. On a load error it may
 * record the failing URL, depending on the error code.
 */
package com.mivorio.dev260045.app403249;

final class TrackLoadCallbackB implements TrackCallback {
   final Radio76229 activity;
   final AudioItem track;

   TrackLoadCallbackB(Radio76229 radio, AudioItem audioItem) {
      activity = radio;
      track = audioItem;
   }

   @Override
   public final void onTrackResult(LoadResult resolved) {
      activity.showTrackMetadata(track, resolved);
   }

   @Override
   public final void onError(String url, int errorType) {
      String s = (new StringBuilder()).append("onError: ").append(errorType).append(" for: ").append(url).toString();
      // Codes -3 and -1 share one branch that stores the URL in mLastHtml; any other code leaves
      // the activity as it was.
      switch (errorType) {
      case -3:
      case -1:
         activity.mLastHtml = url;
      }
   }
}
