/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

	final Radio76210 owner;
	
	CancelDialogListener(Radio76210 owner){
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
	
}
