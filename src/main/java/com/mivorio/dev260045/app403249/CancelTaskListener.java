/*
 * On dialog cancel, stops the owner's running task with interruption, drops the pending item and
 * task, and removes dialog 3.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

	final Radio76210 owner;
	
	CancelTaskListener(Radio76210 owner){
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
        // With no running task, cancelling does nothing.
        if(owner.currentTask != null){
            owner.currentTask.cancel(true);
            owner.pendingItem = null;
            owner.currentTask = null;
            owner.removeDialog(3);
        }
    }
	
}
