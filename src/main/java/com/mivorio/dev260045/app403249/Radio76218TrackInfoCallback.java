package com.mivorio.dev260045.app403249;

/**
 * When metadata arrives, removes the loading dialog, fills the track-info fields from the item and
 * the metadata, and shows dialog 2.
 */
final class Radio76218TrackInfoCallback implements MetadataListener {
    final Radio76218 radio;
    final AudioItem item;

    Radio76218TrackInfoCallback(Radio76218 radio76218, AudioItem audioItem) {
        this.radio = radio76218;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        // The pending item is cleared first, so a late cancel of the loading dialog finds nothing
        // to clear.
        Radio76218.clearPendingItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata still opens the dialog, with title and description from the item and blank
        // artist, album and year.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio76218.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        // The load task is cleared only after all fields are set, just before dialog 2 is shown.
        Radio76218.clearLoadTask(this.radio);
        this.radio.showDialog(2);
    }
}
