/*
 * For a Radio76211 owner: removes dialog 3, sets track info, updates now playing, marks info as
 * showing, shows dialog 2 and titles it with the item's URL.
 */
package com.mivorio.dev260045.app403249;

final class PlayTrackRunnable2 implements Runnable {

	final Radio76211 owner;
	final AudioItem item;
	final LoadResult callback;

	PlayTrackRunnable2(Radio76211 owner, AudioItem item, LoadResult callback){
		this.owner = owner;
		this.item = item;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.setTrackInfo(item, callback);
		owner.updateNowPlaying();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
		owner.setTrackTitle(item.getUrl());
	}
	
}
