/*
 * Handles the outcome of loading one item: a result goes with the item to radio.postTrackInfo,
 * while an error only records the failing URL for codes -3 and -1.
 */
package com.mivorio.dev260045.app403249;

final class TrackLoadListener implements TrackCallback {

	final Radio76219 radio;
	final AudioItem item;

	TrackLoadListener(Radio76219 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackResult(LoadResult result) {
		radio.postTrackInfo(item, result);
	}

	@Override
	public final void onError(String url, int error) {
		final String message = "onError: " + error + " for: " + url;

		switch (error) {
		// Errors -3 and -1 record the URL in lastHtml; all other codes are ignored.
		case -3:
		case -1:
			radio.lastHtml = url;
			break;
		default:
			break;
		}
	}

}
