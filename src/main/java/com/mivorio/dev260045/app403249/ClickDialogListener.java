/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class ClickDialogListener implements DialogInterface.OnClickListener {

	final Radio76210 owner;
	
	ClickDialogListener(Radio76210 owner){
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
	
}
