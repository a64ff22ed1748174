package com.mivorio.dev260045.app403249;

/**
 * Replaces the progress dialog with the track info dialog for a stream's status.
 */
final class Radio76221MetadataRunnable implements Runnable {
    final Radio76221 radio;
    final AudioItem item;
    final LoadResult result;

    Radio76221MetadataRunnable(Radio76221 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
