/*
 * Receives the loaded metadata for one item and fills the activity's track-info fields from the
 * metadata and the item. It then replaces dialog 3 with dialog 2 to show them, and clears the
 * loader and pending item.
 */
package com.mivorio.dev260045.app403249;

final class InfoResultHandler implements MetadataListener {
    final Radio76216 radio;
    final AudioItem item;

    InfoResultHandler(Radio76216 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null. Title and
        // description always come from the item, and the shoutcast field is always blank.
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
        radio.updateNowPlaying();
        // The scroll offset and showingTrackInfo are set before showDialog(2), so the dialog opens
        // at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
