/*
 * Clears Radio76231's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DismissCancelListenerAlt implements DialogInterface.OnCancelListener {

	final Radio76231 radio;
	
	DismissCancelListenerAlt(Radio76231 radio2) {
		radio = radio2;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
