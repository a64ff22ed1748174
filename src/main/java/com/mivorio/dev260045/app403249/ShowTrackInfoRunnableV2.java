package com.mivorio.dev260045.app403249;

final class ShowTrackInfoRunnableV2 implements Runnable {
    final AudioItem item;
    final Radio76226 radio;

    ShowTrackInfoRunnableV2(Radio76226 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with just title and description. The task and the pending item are released
     * before any field is set.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Radio76226.clearPendingItem(radio);
        Radio76226.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio76226.clearTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
