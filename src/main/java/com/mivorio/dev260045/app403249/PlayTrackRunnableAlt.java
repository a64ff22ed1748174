/*
 * Closes dialog 3 and hands the item and result to finishTrackInfo. After prepareTrackInfo it
 * marks the info as showing, opens dialog 2, and sets the track title from the item's URL.
 */
package com.mivorio.dev260045.app403249;

final class PlayTrackRunnableAlt implements Runnable {
    final Radio76217 radio;
    final AudioItem item;
    final LoadResult result;

    PlayTrackRunnableAlt(Radio76217 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio76217.finishTrackInfo(radio, item, result);
        Radio76217.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio76217.setTrackTitle(radio, item.getUrl());
    }
}
