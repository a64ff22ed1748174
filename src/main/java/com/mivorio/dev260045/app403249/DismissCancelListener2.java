/*
 * Clears Radio76230's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {

	final Radio76230 radio;
	
	DismissCancelListener2(Radio76230 base) {
		radio = base;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
