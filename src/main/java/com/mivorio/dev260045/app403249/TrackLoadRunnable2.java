package com.mivorio.dev260045.app403249;

final class TrackLoadRunnable2 implements Runnable
{

	final Radio76230 radio;
	final AudioItem item;
	
	TrackLoadRunnable2(Radio76230 radio2, AudioItem audioItem)
	{
		radio = radio2;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		// Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast
		// are blanked.
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.currentTask = null;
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
