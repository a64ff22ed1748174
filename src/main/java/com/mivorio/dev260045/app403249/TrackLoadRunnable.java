/*
 * Shows a loaded track's details: closes dialog 3, stores the result via setTrackInfo, resets
 * trackScrollY and shows dialog 2, then sets the title text to the item's URL.
 */
package com.mivorio.dev260045.app403249;

final class TrackLoadRunnable implements Runnable {

	final Radio76219 radio;
	final AudioItem item;
	final LoadResult result;

	TrackLoadRunnable(Radio76219 radio, AudioItem item, LoadResult result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);

		radio.setTrackInfo(item, result);
		radio.trackScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		radio.setTitleText(item.getUrl());
	}

}
