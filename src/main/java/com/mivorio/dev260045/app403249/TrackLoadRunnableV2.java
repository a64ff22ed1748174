/*
 * For Radio76220, it closes dialog 3, stores the loaded result via setTrackInfo, resets
 * trackInfoScrollY and shows dialog 2, then sets the track title to the item's URL.
 */
package com.mivorio.dev260045.app403249;

final class TrackLoadRunnableV2 implements Runnable {

	final Radio76220 radio;
	final AudioItem item;
	final LoadResult result;

	TrackLoadRunnableV2(Radio76220 radio, AudioItem item, LoadResult result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);

		radio.setTrackInfo(item, result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		radio.setTrackTitle(item.getUrl());
	}

}
