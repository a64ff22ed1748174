package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {

	final Radio76219 radio;

	DismissCancelListener(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
