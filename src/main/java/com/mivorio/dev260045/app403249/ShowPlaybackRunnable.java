package com.mivorio.dev260045.app403249;

final class ShowPlaybackRunnable implements Runnable {
    final AudioItem item;
    final Radio76226 radio;
    final LoadResult result;

    ShowPlaybackRunnable(Radio76226 radio, AudioItem audioItem, LoadResult resolvedTrack) {
        this.radio = radio;
        this.item = audioItem;
        this.result = resolvedTrack;
    }

    /**
     * Shows the resolved track's info in dialog 2, then checks the item's url against lastHtml
     * once the dialog is shown.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Radio76226.applyStreamInfo(radio, item, result);
        Radio76226.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        String url = item.getUrl();
        Radio76226.isNewHtmlFor(radio, url);
    }
}
