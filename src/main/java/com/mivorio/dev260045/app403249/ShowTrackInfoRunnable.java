/*
 * Fills the activity's track-info fields with only the item's title and description, clearing
 * artist, album, year and shoutcast text, then shows dialog 2. It first removes dialog 3 and
 * releases the pending item and load task, and resets the scroll offset to 0.
 */
package com.mivorio.dev260045.app403249;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio76225 radio;

    ShowTrackInfoRunnable(Radio76225 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.infoLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
