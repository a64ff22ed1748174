/*
 * Handles a resolved track lookup for AudioService. A non-empty song title updates the current
 * item and may schedule the next status check. A null, empty or untitled result reloads the stream
 * source URL.
 */
package com.mivorio.dev260045.app403249;

final class PlaybackCallback implements TrackCallback {
    final AudioService service;

    PlaybackCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onTrackResult(LoadResult resolvedTrack) {
        long j;
        // The pending status task is always cleared first, before a new one may be scheduled
        // below.
        this.service.clearStatusTask();
        if (resolvedTrack != null && resolvedTrack != LoadResult.empty()) {
            String h = resolvedTrack.getSongTitle();
            if (h != null && !"".equals(h)) {
                // The item and notification are rebuilt only when the name differs from the
                // current title.
                if (this.service.currentItem == null || !h.equals(this.service.currentItem.getTitle())) {
                    AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.title = h;
                    this.service.currentItem = builder.build();
                    this.service.updateNotification(this.service.getNotificationText());
                    this.service.notifyItemChanged();
                }
                this.service.updateNowPlaying();
                // A follow-up check is scheduled only while isStillPlaying holds for the title.
                // Its delay is statusDelay on a usable network and statusDelayLimited otherwise.
                if (this.service.isStillPlaying(this.service.currentItem.getTitle())) {
                    if (NetworkUtils.isNetworkUsable(this.service)) {
                        j = AudioService.statusDelay;
                    } else {
                        j = AudioService.statusDelayLimited;
                    }
                    this.service.scheduleStatusCheck(this.service.currentItem.getTitle(), j);
                }
                return;
            }
        }
        // Null, empty and untitled results reach this point. If there is a stream source, its URL
        // is loaded again; if not, nothing else happens.
        if (this.service.streamSource != null) {
            this.service.load(this.service.streamSource.getUrl());
            this.service.updateNowPlaying();
        }
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        // Codes -3 and -1 store the failing input in lastBad7Html and clear the status task. Every
        // other code is ignored.
        switch (i) {
            case -3:
            case -1:
                String str2 = "setting mLastBad7Html to: " + str;
                this.service.lastBad7Html = str;
                this.service.clearStatusTask();
                return;
            default:
                return;
        }
    }
}
