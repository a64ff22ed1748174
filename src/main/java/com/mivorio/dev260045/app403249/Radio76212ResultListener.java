/*
 * Passes a loaded track result to postTrackMetadata. For error codes -3 and -1 it stores the
 * failing url in lastHtml; other codes leave it as it is.
 */
package com.mivorio.dev260045.app403249;

/**
 * TrackCallback for retrieving track info
 */
final class Radio76212ResultListener implements TrackCallback {
   final Radio76212 radio;
   final AudioItem item;

   Radio76212ResultListener(Radio76212 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackResult(final LoadResult result) {
      radio.postTrackMetadata(item, result);
   }

   @Override
   public final void onError(String url, int error) {
      final String errorString = "onError: " + error + " for: " + url;
      switch (error) {
      case -3:
      case -1:
         radio.lastHtml = url;
         break;
      }
   }
}
