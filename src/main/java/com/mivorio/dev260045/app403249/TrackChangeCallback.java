package com.mivorio.dev260045.app403249;

final class TrackChangeCallback implements MetadataListener {
    final AudioService service;

    TrackChangeCallback(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // A null or empty TrackInfo skips the item update, but updateNowPlaying still runs either way.
        if (!(trackInfo == null || trackInfo == TrackInfo.empty())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.url = trackInfo.getTrackName();
            this.service.currentItem = builder.build();
            this.service.updateNotification(this.service.getNotificationText());
            this.service.notifyItemChanged();
        }
        this.service.updateNowPlaying();
    }
}
