/*
 * Ends a tag load for one item on Radio76221. It clears the pending task and item and closes
 * progress dialog 3. It then fills the title and description from the item and the artist, album
 * and year from the tags, and opens dialog 2 at the top.
 */
package com.mivorio.dev260045.app403249;

/**
 * Receives a file's tags and shows them in the track info dialog.
 */
final class Radio76221TrackLoadCallback implements MetadataListener {
    final Radio76221 radio;
    final AudioItem item;

    Radio76221TrackLoadCallback(Radio76221 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        // Once loadTask is null, a later cancel of the progress dialog finds no task to cancel.
        radio.loadTask = null;
        radio.pendingItem = null;
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings.
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes the scroll restorer open the new dialog at the top, not at the last saved
        // offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
