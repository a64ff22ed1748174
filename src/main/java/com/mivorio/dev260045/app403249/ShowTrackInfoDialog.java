/*
 * Shows dialog 2 for an item without loaded metadata. It removes dialog 3, clears pendingItem and
 * currentTask, and fills title and description from the item. Artist, album, year and shoutcast
 * are left empty, and the scroll offset is reset.
 */
package com.mivorio.dev260045.app403249;

final class ShowTrackInfoDialog implements Runnable {
    final Radio76222 radio;
    final AudioItem item;

    ShowTrackInfoDialog(Radio76222 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.currentTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
