/*
 * On dialog cancel, stops Radio76230's currentTask with interruption allowed, clears it and
 * pendingTrackInfoItem, and removes dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

	final Radio76230 radio;
	
	TaskCancelListener2(Radio76230 base) {
		radio = base;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			radio.currentTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
