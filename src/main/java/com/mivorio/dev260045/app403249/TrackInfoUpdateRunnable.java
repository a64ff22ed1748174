/*
 * Shows dialog 2 with only the item's own title and description, clearing artist, album, year and
 * shoutcast fields.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoUpdateRunnable implements Runnable {

	final Radio76210 owner;
	final AudioItem item;

	TrackInfoUpdateRunnable(Radio76210 owner, AudioItem item){
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Closes dialog 3 and forgets the task and pending item before the fields are filled.
		owner.removeDialog(3);
		owner.currentTask = null;
		owner.pendingItem = null;

		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();

		owner.refreshNowPlaying();
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);

	}
	
}
