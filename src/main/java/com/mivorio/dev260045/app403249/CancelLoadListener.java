/*
 * On cancel of its dialog, cancels any running loadTask with true, drops it and pendingItem, and
 * removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

	final Radio76219 radio;

	CancelLoadListener(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.loadTask != null) {
			radio.loadTask.cancel(true);

			radio.loadTask = null;
			radio.pendingItem = null;

			radio.removeDialog(3);
		}
	}

}
