/*
 * Passes a loaded track result on to showTrackInfo. For error codes -3 and -1 it stores the
 * failing url in lastInfoHtml; other codes leave it as it is.
 */
package com.mivorio.dev260045.app403249;

/**
 * TrackCallback for retrieving track info
 */
final class Radio76211ResultListener implements TrackCallback {
   final Radio76211 radio;
   final AudioItem item;

   Radio76211ResultListener(Radio76211 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackResult(final LoadResult result) {
      radio.showTrackInfo(item, result);
   }

   @Override
   public final void onError(String url, int error) {
      final String errorString = "onError: " + error + " for: " + url;
      switch (error) {
      case -3:
      case -1:
         radio.lastInfoHtml = url;
         break;
      }
   }
}
