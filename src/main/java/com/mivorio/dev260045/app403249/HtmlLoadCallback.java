package com.mivorio.dev260045.app403249;

/**
 * Receives a live stream's status page for the track info dialog.
 */
final class HtmlLoadCallback implements TrackCallback {
    final Radio76221 radio;
    final AudioItem item;

    HtmlLoadCallback(Radio76221 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackResult(LoadResult result) {
        radio.postMetadata(item, result);
    }

    /**
     * Codes -3 and -1 keep the URL in lastHtml, so the next request for it skips the server.
     */
    @Override
    public final void onError(String url, int error) {
        switch (error) {
            case -3:
            case -1:
                radio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
