/*
 * Clears Radio76230's showingTrackInfo flag when any button of the dialog is clicked, whatever its
 * id.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {

	final Radio76230 radio;
	
	DismissClickListener2(Radio76230 base) {
		radio = base;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
}
