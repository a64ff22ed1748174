/*
 * Fills Radio76209's track info fields from a file's tags and the item, then swaps the progress
 * dialog for the info dialog.
 */
package com.mivorio.dev260045.app403249;

/**
 * Receives a file's tags and shows them in the track info dialog.
 */
final class FileCallback implements MetadataListener {
    final Radio76209 owner;
    final AudioItem item;

    FileCallback(Radio76209 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        // The finished task and its pending item are dropped, and the progress dialog closes
        // first.
        owner.infoTask = null;
        owner.trackInfoItem = null;
        owner.removeDialog(3);
        owner.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year.
        owner.trackInfoArtist = info != null ? info.getArtist() : "";
        owner.trackInfoAlbum = info != null ? info.getAlbum() : "";
        owner.trackInfoYear = info != null ? info.getYear() : "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        // The flag stays true until the dialog's OK or cancel listener clears it.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
