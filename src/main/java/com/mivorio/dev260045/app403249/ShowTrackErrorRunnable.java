/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {

	final Radio76219 radio;

	ShowTrackErrorRunnable(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);

		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
