package com.mivorio.dev260045.app403249;

/**
 * Runnable for showing track details without loaded metadata.
 */
final class Radio76212ShowDetailsRunnable implements Runnable {
   final Radio76212 radio;
   final AudioItem item;

   Radio76212ShowDetailsRunnable(Radio76212 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      // Dismiss progress
      radio.removeDialog(3);

      // Clear loading state
      radio.infoTask = null;

      // Clear current data
      radio.pendingTrack = null;

      // Set metadata to file metadata
      radio.trackInfoTitle = item.getTitle();
      // Only title and url come from the item. Artist, album, year and shoutcast are cleared
      // because no metadata was loaded.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getUrl();

      // Show track info fields
      radio.updateNowPlaying();
      // The dialog listeners clear this flag again.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      // Show dialog
      radio.showDialog(2);
   }
}
