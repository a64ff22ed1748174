package com.mivorio.dev260045.app403249;

final class TrackListener implements ItemCallback {
    final Radio76216 radio;
    final AudioItem item;

    TrackListener(Radio76216 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        // Load results go straight to applyLoadResultItem for this item.
        Radio76216.applyLoadResultItem(radio, item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        String param = "onError: " + errorCode + " for: " + message;
        switch (errorCode) {
            // Only codes -1 and -3 record the message as lastFailedUrl; other codes are ignored.
            case -1:
            case -3:
                String trackUrl = message;
                radio.lastFailedUrl = trackUrl;
                break;
        }
    }
}
