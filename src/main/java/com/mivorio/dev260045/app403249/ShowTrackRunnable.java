package com.mivorio.dev260045.app403249;

final class ShowTrackRunnable implements Runnable {

	final Radio76219 radio;
	final AudioItem item;

	ShowTrackRunnable(Radio76219 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows only the title and description; all other fields are blanked. Unlike TrackInfoCallback2,
		// prepareTrackInfo runs before the fields are set.
		radio.removeDialog(3);

		radio.pendingItem = null;
		radio.loadTask = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();

		radio.trackScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
