/*
 * Receives loaded metadata for one item. It closes dialog 3, fills the radio's track fields from
 * the item and metadata, clears the pending item and load task, and shows dialog 2.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoCallback2 implements MetadataListener {

	final Radio76219 radio;
	final AudioItem item;

	TrackInfoCallback2(Radio76219 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);

		radio.pendingItem = null;
		radio.trackTitle = item.getTitle();

		// With null metadata, artist, album and year are blank, but the title and description still
		// show.
		if (info != null) {
			radio.trackArtist = info.getArtist();
			radio.trackAlbum = info.getAlbum();
			radio.trackYear = info.getYear();
		} else {
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}

		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();

		// trackScrollY is the offset ScrollToPositionRunnable3 scrolls to, so resetting it starts
		// the details at the top.
		radio.trackScrollY = 0;
		radio.showingTrackInfo = true;
		radio.loadTask = null;
		radio.showDialog(2);
	}

}
