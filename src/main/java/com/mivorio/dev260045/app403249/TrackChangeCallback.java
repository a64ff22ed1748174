package com.mivorio.dev260045.app403249;

final class TrackChangeCallback implements MetadataListener {
    final AudioService service;

    TrackChangeCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // A null or empty TrackInfo, or one with no name, skips the item update, but
        // updateNowPlaying still runs either way.
        if (!(trackInfo == null || trackInfo == TrackInfo.empty() || "".equals(trackInfo.getTrackName()))) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.title = trackInfo.getTrackName();
            this.service.currentItem = builder.build();
            this.service.updateNotification(this.service.getNotificationText());
            this.service.notifyItemChanged();
        }
        this.service.updateNowPlaying();
    }
}
