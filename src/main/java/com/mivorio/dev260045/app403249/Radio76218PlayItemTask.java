package com.mivorio.dev260045.app403249;

/**
 * Loads the result into the track fields, shows dialog 2, and puts the item's url in the title.
 */
final class Radio76218PlayItemTask implements Runnable {
    final Radio76218 radio;
    final AudioItem item;
    final LoadResult result;

    Radio76218PlayItemTask(Radio76218 radio76218, AudioItem audioItem, LoadResult loadResult) {
        this.radio = radio76218;
        this.item = audioItem;
        this.result = loadResult;
    }

    @Override
    public final void run() {
        // Dialog 3 goes before dialog 2 opens, so both are never shown together.
        this.radio.removeDialog(3);
        Radio76218.setTrackInfo(this.radio, this.item, this.result);
        Radio76218.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.setTitleText(this.item.getUrl());
    }
}
