package com.mivorio.dev260045.app403249;

/**
 * Receives a track lookup's outcome: results go to finishTrackInfo, and error text for some codes
 * is kept.
 */
final class Radio76217TrackCallback implements ItemCallback {
    final Radio76217 radio;
    final AudioItem item;

    Radio76217TrackCallback(Radio76217 radio76217, AudioItem audioItem) {
        this.radio = radio76217;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(LoadResult loadResult) {
        Radio76217.finishTrackInfo(this.radio, this.item, loadResult);
    }

    @Override
    public final void onError(String str, int i) {
        String.format("onError: %d for: %s", new Object[]{Integer.valueOf(i), str});
        switch (i) {
            // Only codes -3 and -1 keep str in lastBad7Html; other codes change nothing.
            case -3:
            case -1:
                this.radio.lastBad7Html = str;
                return;
            default:
                return;
        }
    }
}
