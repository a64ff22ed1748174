/*
 * Ends a tag load for one item on Radio76227. It clears the pending task and item and closes
 * progress dialog 3. It then fills the title and description from the item and the artist, album
 * and year from the tags, and opens dialog 2 scrolled to the top.
 */
package com.mivorio.dev260045.app403249;

/**
 * Receives a file's tags and shows them in Radio76227's track info dialog.
 */
final class Radio76227TrackLoadListener implements MetadataListener {
    final Radio76227 owner;
    final AudioItem item;

    Radio76227TrackLoadListener(Radio76227 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        // Clearing these marks the load as finished before the dialogs switch.
        owner.loadTask = null;
        owner.pendingItem = null;
        owner.removeDialog(3);
        owner.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings.
        owner.trackInfoArtist = info != null ? info.getArtist() : "";
        owner.trackInfoAlbum = info != null ? info.getAlbum() : "";
        owner.trackInfoYear = info != null ? info.getYear() : "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // Zero makes the scroll runnable restore the top of the new dialog, not an older offset.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
