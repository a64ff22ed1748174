package com.mivorio.dev260045.app403249;

final class TrackListener implements TrackCallback {
    final Radio76216 radio;
    final AudioItem item;

    TrackListener(Radio76216 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackResult(LoadResult result) {
        // Load results go straight to postTrackInfo for this item.
        radio.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        String param = "onError: " + errorCode + " for: " + message;
        switch (errorCode) {
            // Only codes -1 and -3 record the message as lastBad7Html; other codes are ignored.
            case -1:
            case -3:
                String trackUrl = message;
                radio.lastBad7Html = trackUrl;
                break;
        }
    }
}
