package com.mivorio.dev260045.app403249;

/**
 * Receives a track lookup's outcome: results go to postTrackInfo, and error text for some codes is
 * kept.
 */
final class Radio76218TrackCallback implements TrackCallback {
    final Radio76218 radio;
    final AudioItem item;

    Radio76218TrackCallback(Radio76218 radio76218, AudioItem audioItem) {
        this.radio = radio76218;
        this.item = audioItem;
    }

    @Override
    public final void onTrackResult(LoadResult loadResult) {
        // Handing off through postTrackInfo leaves the dialog work to that activity method.
        Radio76218.postTrackInfo(this.radio, this.item, loadResult);
    }

    @Override
    public final void onError(String str, int i) {
        String.format("onError: %d for: %s", new Object[]{Integer.valueOf(i), str});
        // Only codes -3 and -1 keep str in lastHtml. Every other error code is dropped.
        switch (i) {
            case -3:
            case -1:
                this.radio.lastHtml = str;
                return;
            default:
                return;
        }
    }
}
