/*
 * TrackCallback bound to one AudioItem. A result is passed with that item to
 * Radio76222.postTrackInfo. An error with code -3 or -1 stores the response body in lastHtml, and
 * other codes change nothing.
 */
package com.mivorio.dev260045.app403249;

final class LoadCallback implements TrackCallback {
    final Radio76222 radio;
    final AudioItem item;

    LoadCallback(Radio76222 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackResult(LoadResult result) {
        this.radio.postTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String responseBody, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + responseBody;
        switch (errorCode) {
            case -3:
            case -1:
                this.radio.lastHtml = responseBody;
                return;
            default:
                return;
        }
    }
}
