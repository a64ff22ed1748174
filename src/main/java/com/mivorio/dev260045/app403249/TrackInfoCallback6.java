/*
 * Receives loaded metadata for one item and shows it in dialog 2 on a Radio76230, after removing
 * dialog 3 and clearing the pending item and current task.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoCallback6 implements MetadataListener {

	final Radio76230 radio;
	final AudioItem item;
	
	TrackInfoCallback6(Radio76230 radio2, AudioItem audioItem) {
		radio = radio2;
		item = audioItem;
	}
	
	@Override
	public void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// Null metadata blanks artist, album and year rather than failing; title and description
		// always come from the item.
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
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.currentTask = null;
		radio.showDialog(2);
	}
}
