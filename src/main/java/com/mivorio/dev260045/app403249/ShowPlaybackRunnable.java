package com.mivorio.dev260045.app403249;

final class ShowPlaybackRunnable implements Runnable {
    final AudioItem item;
    final Radio76226 radio;
    final ResolvedTrack result;

    ShowPlaybackRunnable(Radio76226 radio, AudioItem audioItem, ResolvedTrack resolvedTrack) {
        this.radio = radio;
        this.item = audioItem;
        this.result = resolvedTrack;
    }

    /**
     * Shows the resolved track's info in dialog 2, then refreshes the item's cache entry by url
     * once the dialog is shown.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, result);
        radio.prepareTrackInfoDialog();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        String url = item.getUrl();
        radio.refreshCachedItem(url);
    }
}
