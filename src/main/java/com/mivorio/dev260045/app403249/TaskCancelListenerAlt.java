/*
 * On dialog cancel, stops Radio76231's trackInfoTask with interruption allowed, clears it and
 * trackInfoItem, and removes dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {

	final Radio76231 radio;
	
	TaskCancelListenerAlt(Radio76231 radio2) {
		radio = radio2;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
