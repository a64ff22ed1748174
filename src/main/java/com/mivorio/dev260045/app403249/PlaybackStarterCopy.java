package com.mivorio.dev260045.app403249;

/**
 * Closes dialog 3, applies the loaded result, then sets showingTrackInfo before dialog 2 opens and
 * access$3900 runs with the item id.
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
        Radio76225.access$3000(this.radio, this.item, this.result);
        Radio76225.access$4400(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio76225.access$3900(this.radio, this.item.getId());
    }
}
