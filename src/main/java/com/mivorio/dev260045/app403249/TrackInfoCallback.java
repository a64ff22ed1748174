/*
 * Fills the owner's track-info fields for one item when metadata arrives, then shows dialog 2.
 */
package com.mivorio.dev260045.app403249;

final class TrackInfoCallback implements MetadataListener {

	final Radio76210 owner;
	final AudioItem item;

	TrackInfoCallback(Radio76210 owner, AudioItem item){
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.currentTask = null;
		
		owner.trackInfoTitle = item.getTitle();
		
		if(trackInfo != null){
			owner.trackInfoArtist = trackInfo.getArtist();
			owner.trackInfoAlbum = trackInfo.getAlbum();
			owner.trackInfoYear = trackInfo.getYear();
		}else{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		
		// Always cleared; nothing from the metadata sets it.
		owner.trackInfoShoutcast = "";
		
		owner.trackInfoDescription = item.getDescription();
		
		owner.refreshNowPlaying();
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// Cleared after the fields are set, before dialog 2 is shown.
		owner.pendingItem = null;
		owner.showDialog(2);
	}
	
}
