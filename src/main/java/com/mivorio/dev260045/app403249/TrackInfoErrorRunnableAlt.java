/*
 * Removes dialog 3 from a Radio76231 and shows a long toast saying track info could not be
 * fetched.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {

	final Radio76231 radio;
	
	TrackInfoErrorRunnableAlt(Radio76231 radio2) {
		radio = radio2;
	}
	
	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
