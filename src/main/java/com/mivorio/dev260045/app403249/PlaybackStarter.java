/*
 * Runnable that removes dialog 3 and stores the loaded result for the item through applyTrackInfo.
 * It resets the scroll offset and marks track info as showing before dialog 2 opens, then passes
 * the item's url to isNewHtml.
 */
package com.mivorio.dev260045.app403249;

final class PlaybackStarter implements Runnable {
    final Radio76222 radio;
    final AudioItem item;
    final LoadResult result;

    PlaybackStarter(Radio76222 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        this.radio.applyTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.isNewHtml(this.item.getUrl());
    }
}
