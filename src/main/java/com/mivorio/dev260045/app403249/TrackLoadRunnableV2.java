package com.mivorio.dev260045.app403249;

final class TrackLoadRunnableV2 implements Runnable {

	final Radio76220 radio;
	final AudioItem item;
	final ResolvedTrack result;

	TrackLoadRunnableV2(Radio76220 radio, AudioItem item, ResolvedTrack result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed before the track fields are filled and dialog 2 is shown with them.
		radio.removeDialog(3);

		Radio76220.showTrackInfo(radio, item, result);
		Radio76220.refreshTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		Radio76220.setTrackTitle(radio, item.getKey());
	}

}
