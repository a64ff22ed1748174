package com.mivorio.dev260045.app403249;

/**
 * Receives a live stream's status for Radio76227's track info dialog.
 */
final class HtmlLoadListener implements TrackCallback {
    final Radio76227 owner;
    final AudioItem item;

    HtmlLoadListener(Radio76227 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackResult(LoadResult result) {
        owner.showTrackInfo(item, result);
    }

    /**
     * Codes -3 and -1 keep the URL in lastHtml, so the next request for it skips the server.
     */
    @Override
    public final void onError(String url, int error) {
        switch (error) {
            case -3:
            case -1:
                owner.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
