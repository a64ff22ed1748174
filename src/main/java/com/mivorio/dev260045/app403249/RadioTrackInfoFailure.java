package com.mivorio.dev260045.app403249;

/**
 * Shows the track info dialog with the item's own title and description when its tags could not
 * be read.
 */
final class RadioTrackInfoFailure implements Runnable {

	final Radio76220 radio;
	final AudioItem item;

	RadioTrackInfoFailure(Radio76220 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
