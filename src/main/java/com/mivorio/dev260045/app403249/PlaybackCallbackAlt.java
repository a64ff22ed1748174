/*
 * Receives the track load for one item: a result goes to Radio76231.showTrackInfo, error codes -1
 * and -3 record the origin in lastBadHtml, and other codes are ignored.
 */
package com.mivorio.dev260045.app403249;

final class PlaybackCallbackAlt implements TrackCallback {

	final Radio76231 radio;
	final AudioItem item;
	
	PlaybackCallbackAlt(Radio76231 radio2, AudioItem audioItem) {
		radio = radio2;
		item = audioItem;
	}
	
	@Override
	public void onTrackResult(LoadResult result) {
		radio.showTrackInfo(item, result);
	}

	@Override
	public void onError(String origin, int code) {

		String message = "onError: " + code + " for: " + origin;
		switch (code) {
		case -3:
		case -1:
			radio.lastBadHtml = origin;
			break;
		default:
			break;
		}
	}
}
