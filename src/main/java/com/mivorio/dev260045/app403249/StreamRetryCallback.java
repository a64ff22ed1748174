/*
 * Handles a stream title lookup for AudioService. It may update the current item's title, then
 * schedules the next metadata check while the retry count is below a limit that depends on the
 * network.
 */
package com.mivorio.dev260045.app403249;

final class StreamRetryCallback implements StreamTitleCallback {
    final AudioService service;

    StreamRetryCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onStreamTitle(String str, String str2) {
        long j;
        // The network state is read once and picks both the delay and the retry limit.
        boolean isNetworkUsable = NetworkUtils.isNetworkUsable(this.service);
        if (isNetworkUsable) {
            j = AudioService.metadataDelay;
        } else {
            j = AudioService.metadataDelayLimited;
        }
        // This 10 s floor only takes effect on the real-title path, because the retry path
        // replaces j. For example, a metadataDelay of 5000 becomes 10000.
        if (j < 10000) {
            j = 10000;
        }
        // A null, empty or "unspecified" title counts as a retry. str2 may still replace the title,
        // and the retry delay is capped at 60 s.
        if (str == null || "".equals(str) || "unspecified".equalsIgnoreCase(str)) {
            // The fallback str2 is used only if it is non-empty, not "unspecified" and different
            // from the current title.
            if (!(str2 == null || "".equals(str2) || "unspecified".equalsIgnoreCase(str2) || (this.service.currentItem != null && str2.equals(this.service.currentItem.getTitle())))) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.title = str2;
                this.service.currentItem = builder.build();
                this.service.updateNotification(this.service.getNotificationText());
                this.service.notifyItemChanged();
            }
            this.service.metadataRetryCount++;
            if (isNetworkUsable) {
                j = AudioService.metadataRetryDelay;
            } else {
                j = AudioService.metadataRetryDelayLimited;
            }
            if (j > 60000) {
                j = 60000;
            }
        } else {
            // A real title becomes the item's title unless it already matches; the retry count is
            // not incremented on this path.
            if (!(this.service.currentItem != null && str.equals(this.service.currentItem.getTitle()))) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.title = str;
                this.service.currentItem = builder.build();
                this.service.updateNotification(this.service.getNotificationText());
                this.service.notifyItemChanged();
            }
            this.service.resetMetadataRetries();
        }
        // The pending metadata task is cleared before deciding whether to schedule another.
        this.service.clearMetadataTask();
        int i = isNetworkUsable ? AudioService.maxMetadataRetries : AudioService.maxMetadataRetriesLimited;
        // Example: with a limit of 3 and a count of 2, an empty title raises the count to 3 and no
        // further check is scheduled. A real title calls resetMetadataRetries instead of
        // incrementing.
        if (this.service.metadataRetryCount < i) {
            this.service.scheduleMetadataCheck(this.service.currentItem.getTitle(), j);
        }
        this.service.updateNowPlaying();
    }
}
