package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button of its dialog is clicked; which button was clicked is
 * ignored.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

	final Radio76219 radio;

	DismissClickListener(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
