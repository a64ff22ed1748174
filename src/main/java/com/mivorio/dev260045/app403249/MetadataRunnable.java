package com.mivorio.dev260045.app403249;

/**
 * Replaces the progress dialog with the track info dialog for a stream's status.
 */
final class MetadataRunnable implements Runnable {
    final Radio76209 owner;
    final AudioItem item;
    final LoadResult result;

    MetadataRunnable(Radio76209 owner, AudioItem item, LoadResult result) {
        this.owner = owner;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, result);
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
