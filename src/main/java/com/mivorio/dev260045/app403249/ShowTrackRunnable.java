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
		// Shows only the title and URL; all other fields are blanked. Unlike TrackInfoCallback2,
		// prepareTrackInfo runs before the fields are set.
		radio.removeDialog(3);

		Radio76219.resetTrackInfo(radio);
		Radio76219.prepareTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();

		Radio76219.refreshTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
