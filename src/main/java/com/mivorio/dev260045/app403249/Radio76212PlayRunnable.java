package com.mivorio.dev260045.app403249;

/**
 * Runnable that shows track info for a loaded result.
 */
final class Radio76212PlayRunnable implements Runnable {
   final Radio76212 radio;
   final AudioItem item;
   final LoadResult result;

   Radio76212PlayRunnable(Radio76212 radio, AudioItem item, LoadResult result) {
      this.radio = radio;
      this.item = item;
      this.result = result;
   }

   @Override
   public final void run() {
      // Dismiss progress
      radio.removeDialog(3);

      // Set metadata
      Radio76212.setStreamTrackInfo(radio, item, result);

      // Show track info fields
      radio.updateNowPlaying();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      // Show dialog
      radio.showDialog(2);
      // The title is set from the item's address once dialog 2 shows the metadata.
      radio.setTrackTitle(item.getUrl());
   }
}
