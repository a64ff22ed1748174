package com.mivorio.dev260045.app403249;

/**
 * Closes dialog 3, applies the loaded result, then sets showingTrackInfo before dialog 2 opens and
 * the item's url is checked against lastHtml.
 */
final class PlaybackStarterCopy implements Runnable {
    final Radio76225 radio;
    final AudioItem item;
    final LoadResult result;

    PlaybackStarterCopy(Radio76225 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.isNewHtml(this.item.getUrl());
    }
}
