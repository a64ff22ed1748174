package com.mivorio.dev260045.app403249;

/**
 * Replaces the loading dialog with the track-info dialog, filled with the item's title and url and
 * with every other text blank.
 */
final class Radio76217ShowTrackInfoTask implements Runnable {
    final Radio76217 radio;
    final AudioItem item;

    Radio76217ShowTrackInfoTask(Radio76217 radio76217, AudioItem audioItem) {
        this.radio = radio76217;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio76217.clearTrackInfo(this.radio);
        // Any earlier info and loading state is dropped before new fields are set, so nothing
        // stale remains.
        Radio76217.stopTrackInfoLoading(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        // Views are refreshed after the fields change and before dialog 2 is shown.
        Radio76217.refreshTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
