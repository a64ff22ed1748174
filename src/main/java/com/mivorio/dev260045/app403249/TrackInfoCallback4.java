package com.mivorio.dev260045.app403249;

/**
 * Receives loaded track metadata and shows it in dialog 2.
 */
final class TrackInfoCallback4 implements MetadataListener {
    final AudioItem item;
    final Radio76225 radio;

    TrackInfoCallback4(Radio76225 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onMetadataLoaded(TrackInfo info) {
        // Dialog 3 is removed first, so it is gone before dialog 2 opens.
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year empty; the shoutcast field is always empty
        // here.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The task reference is released just before dialog 2 opens.
        radio.infoLoadTask = null;
        radio.showDialog(2);
    }
}
