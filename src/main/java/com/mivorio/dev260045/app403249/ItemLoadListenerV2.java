/*
 * Passes a track lookup's result to the activity through postItemInfo for the stored item; for
 * errors -3 or -1 it records the url in lastHtml.
 */
package com.mivorio.dev260045.app403249;

final class ItemLoadListenerV2 implements TrackCallback {
    final AudioItem item;
    final Radio76226 radio;

    ItemLoadListenerV2(Radio76226 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onTrackResult(LoadResult track) {
        Radio76226.postItemInfo(radio, item, track);
    }

    @Override
    public void onError(String url, int errorCode) {
        String errorString = "onError: " + errorCode + " for: " + url;
        // Codes other than -3 and -1 fall through with no effect.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = url;
                break;
        }
    }
}
