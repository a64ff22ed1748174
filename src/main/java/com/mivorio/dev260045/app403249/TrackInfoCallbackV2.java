/*
 * Turns loaded metadata into the activity's track-info fields and opens dialog 2.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoCallbackV2 implements MetadataListener {
    final AudioItem item;
    final Radio76226 radio;

    TrackInfoCallbackV2(Radio76226 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        // Dialog 3 closes and the pending item is released before any field is written.
        radio.removeDialog(3);
        Radio76226.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty while title and description still come
        // from the item; shoutcast text is always empty.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio76226.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // The info task is released just before showing dialog 2.
        Radio76226.clearInfoTask(radio);
        radio.showDialog(2);
    }
}
