package com.mivorio.dev260045.app403249;

final class TrackLoadRunnable implements Runnable {

	final Radio76219 radio;
	final AudioItem item;
	final ResolvedTrack result;

	TrackLoadRunnable(Radio76219 radio, AudioItem item, ResolvedTrack result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed before the track fields are filled and dialog 2 is shown with them.
		radio.removeDialog(3);

		Radio76219.showTrackInfo(radio, item, result);
		Radio76219.refreshTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		Radio76219.setTrackTitle(radio, item.getKey());
	}

}
