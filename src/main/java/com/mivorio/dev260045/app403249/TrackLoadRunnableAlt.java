package com.mivorio.dev260045.app403249;

final class TrackLoadRunnableAlt implements Runnable
{

	final Radio76231 radio;
	final AudioItem item;
	
	TrackLoadRunnableAlt(Radio76231 radio2, AudioItem audioItem)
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
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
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
