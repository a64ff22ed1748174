/*
 * Shows track info for an item whose metadata is not loaded. It closes dialog 3 and clears the
 * loader and pending item. Title and description come from the item, while artist, album, year and
 * shoutcast are blank. It then opens dialog 2 at the top.
 */
package com.mivorio.dev260045.app403249;

final class ShowLoadingRunnable implements Runnable {
    final Radio76216 radio;
    final AudioItem item;

    ShowLoadingRunnable(Radio76216 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateNowPlaying();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
