/*
 * Clears Radio76231's showingTrackInfo flag when any button of the dialog is clicked, whatever its
 * id.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements DialogInterface.OnClickListener {

	final Radio76231 radio;
	
	DismissClickListenerAlt(Radio76231 radio2) {
		radio = radio2;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
}
