/*
 * MetadataListener bound to one AudioItem on Radio76222. When metadata arrives, it removes dialog
 * 3, clears pendingItem and currentTask, fills the track-info fields and the scroll offset, and
 * opens dialog 2.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoCallback3 implements MetadataListener {
    final Radio76222 radio;
    final AudioItem item;

    TrackInfoCallback3(Radio76222 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        TrackInfo trackInfoResult;
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null info gives empty artist, album and year. Title and description always come from
        // the item, and shoutcast is always emptied.
        if (info != null) {
            trackInfoResult = info;
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = trackInfoResult.getAlbum();
            this.radio.trackInfoYear = trackInfoResult.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.currentTask = null;
        this.radio.showDialog(2);
    }
}
