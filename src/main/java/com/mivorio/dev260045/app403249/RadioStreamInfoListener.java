package com.mivorio.dev260045.app403249;

/**
 * Receives a live stream's status page for the track info dialog.
 */
final class RadioStreamInfoListener implements TrackCallback {

	final Radio76220 radio;
	final AudioItem item;

	RadioStreamInfoListener(Radio76220 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackResult(LoadResult result) {
		radio.showTrackInfo(item, result);
	}

	@Override
	public final void onError(String url, int error) {
		// Codes -3 and -1 keep the url in lastBad7Html, so the next request for it skips the
		// server.
		switch (error) {
		case -3:
		case -1:
			radio.lastBad7Html = url;
			break;
		default:
			break;
		}
	}

}
