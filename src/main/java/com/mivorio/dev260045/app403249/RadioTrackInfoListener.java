package com.mivorio.dev260045.app403249;

/**
 * Receives a file's tags and shows them in the track info dialog in place of the progress dialog.
 */
final class RadioTrackInfoListener implements MetadataListener {

	final Radio76220 radio;
	final AudioItem item;

	RadioTrackInfoListener(Radio76220 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = info != null ? info.getArtist() : "";
		radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		radio.trackInfoYear = info != null ? info.getYear() : "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
