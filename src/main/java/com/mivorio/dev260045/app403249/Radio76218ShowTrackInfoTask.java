/*
 * Runs once the item's details are ready, replacing loading dialog 3 with track-info dialog 2.
 */
package com.mivorio.dev260045.app403249;

/**
 * Shows dialog 2 with only the item's title and description, and leaves every other field blank.
 */
final class Radio76218ShowTrackInfoTask implements Runnable {
    final Radio76218 radio;
    final AudioItem item;

    Radio76218ShowTrackInfoTask(Radio76218 radio76218, AudioItem audioItem) {
        this.radio = radio76218;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // The pending item and load task are cleared before the fields are filled, so a later
        // cancel finds no task to abort.
        Radio76218.clearPendingItem(this.radio);
        Radio76218.clearLoadTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll is reset and showingTrackInfo is set before showDialog(2), so the dialog
        // opens with that state in place.
        Radio76218.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
