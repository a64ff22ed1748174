/*
 * Forwards a track lookup's outcome to the activity: a result goes to fetchTrackInfo with the
 * item, and error codes -3 and -1 store the failing url in lastHtml.
 */
package com.mivorio.dev260045.app403249;

final class ItemLoadListener implements TrackCallback {
    final AudioItem item;
    final Radio76225 radio;

    ItemLoadListener(Radio76225 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onTrackResult(LoadResult track) {
        radio.fetchTrackInfo(item, track);
    }

    @Override
    public void onError(String url, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 change state; every other code returns without any effect.
        switch(errorCode) {
            case -3:
            case -1:
                radio.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
