/*
 * Swaps dialog 3 for dialog 2 on a Radio76231, filling track info from the load result, scrolling
 * it to the top and titling it with the item's URL.
 */
package com.mivorio.dev260045.app403249;

final class PlayTrackRunnable5 implements Runnable {

	final Radio76231 radio;
	final AudioItem item;
	final LoadResult loadResult;
	
	PlayTrackRunnable5(Radio76231 base, AudioItem audioItem, LoadResult loadResult) {
		radio = base;
		item = audioItem;
		this.loadResult = loadResult;
	}
	
	@Override
	public void run() {
		radio.removeDialog(3);
		radio.applyTrackInfo(item, loadResult);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUrl());
	}
}
