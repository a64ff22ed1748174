package com.mivorio.dev260045.app403249;

/**
 * Listener that shows track info once metadata is loaded.
 */
final class Radio76212LoadListener implements MetadataListener {
   final Radio76212 radio;
   final AudioItem item;

   Radio76212LoadListener(Radio76212 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(final TrackInfo info) {
      // Dismiss progress
      radio.removeDialog(3);

      // Clear loading state
      radio.infoTask = null;

      // Set metadata
      radio.trackInfoTitle = item.getTitle();
      // A null info leaves artist, album and year as empty strings, never null. The shoutcast
      // field is always cleared.
      if (info != null) {
         radio.trackInfoArtist = info.getArtist();
         radio.trackInfoAlbum = info.getAlbum();
         radio.trackInfoYear = info.getYear();
      } else {
         // no metadata found
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getUrl();

      // Display fields
      radio.updateNowPlaying();
      // Set before showDialog(2); the cancel and click listeners of that dialog set it back to
      // false.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.pendingTrack = null;
      // Show dialog
      radio.showDialog(2);
   }
}
