/*
 * Toggles timeCurrentView between visible and invisible on each run, using the shared ready flag.
 * It does nothing while the view is null.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

final class BlinkRunnableV2 implements Runnable {

	final Radio76220 radio;

	BlinkRunnableV2(Radio76220 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.ready) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.ready = !radio.ready;
		}
	}

}
