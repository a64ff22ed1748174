package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Closes the progress dialog and says the track info is unavailable when there was no item.
 */
final class RadioNoTrackInfo implements Runnable {

	final Radio76220 radio;

	RadioNoTrackInfo(Radio76220 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
