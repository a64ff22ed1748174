package com.mivorio.dev260045.app403249;

final class TrackInfoCallback2 implements TrackInfoCallback {

	final Radio76219 radio;
	final AudioItem item;

	TrackInfoCallback2(Radio76219 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		// Order: close dialog 3, reset, fill the fields, refresh the views, then show dialog 2.
		radio.removeDialog(3);

		Radio76219.resetTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();

		// With null metadata, artist, album and year are blank, but the title and URL still show.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();

		Radio76219.refreshTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		Radio76219.prepareTrackInfo(radio);
		radio.showDialog(2);
	}

}
