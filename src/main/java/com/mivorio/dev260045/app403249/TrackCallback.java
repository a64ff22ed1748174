package com.mivorio.dev260045.app403249;

/**
 * Answer of a stream status request: the parsed page, or the URL and an error code (-1: the page
 * could not be read, -3: it was not a status page).
 */
interface TrackCallback {
    void onTrackResult(LoadResult result);

    void onError(String url, int error);
}
