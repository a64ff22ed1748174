package com.mivorio.dev260045.app403249;

/**
 * When metadata arrives, removes the loading dialog, fills the track-info fields from the item and
 * the metadata, refreshes the views and shows dialog 2.
 */
final class Radio76217TrackInfoCallback implements MetadataListener {
    final Radio76217 radio;
    final AudioItem item;

    Radio76217TrackInfoCallback(Radio76217 radio76217, AudioItem audioItem) {
        this.radio = radio76217;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio76217.clearTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata still opens the dialog, with blank artist, album and year and the item's
        // title and url.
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
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio76217.refreshTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        // Loading state is stopped only after the views are refreshed, and before dialog 2 is
        // shown.
        Radio76217.stopTrackInfoLoading(this.radio);
        this.radio.showDialog(2);
    }
}
