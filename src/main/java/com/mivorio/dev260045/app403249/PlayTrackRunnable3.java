/*
 * Closes dialog 3 and stores the loaded result as the item's track info. It then refreshes now
 * playing, opens dialog 2 scrolled to the top, and finally sets the track title from the item's
 * URL.
 */
package com.mivorio.dev260045.app403249;

final class PlayTrackRunnable3 implements Runnable {
    final Radio76216 radio;
    final AudioItem item;
    final LoadResult result;

    PlayTrackRunnable3(Radio76216 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.updateNowPlaying();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUrl());
    }
}
