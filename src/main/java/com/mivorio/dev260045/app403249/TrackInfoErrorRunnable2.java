/*
 * Removes dialog 3 from a Radio76230 and shows a long toast saying track info could not be
 * fetched.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

	final Radio76230 radio;
	
	TrackInfoErrorRunnable2(Radio76230 base) {
		radio = base;
	}
	
	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
