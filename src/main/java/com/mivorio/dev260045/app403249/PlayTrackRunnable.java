/*
 * Removes dialog 3, applies the stream track info, refreshes now playing, resets the info scroll
 * to the top, then shows dialog 2 and sets the title from the item's URL.
 */
package com.mivorio.dev260045.app403249;

final class PlayTrackRunnable implements Runnable {

	final Radio76210 owner;
	final AudioItem item;
	final LoadResult callback;

	PlayTrackRunnable(Radio76210 owner, AudioItem item, LoadResult callback){
		this.owner = owner;
		this.item = item;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.updateStreamTrackInfo(item, callback);
		owner.refreshNowPlaying();
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
		owner.setTrackTitle(item.getUrl());
	}
	
}
