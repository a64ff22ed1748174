/*
 * Makes a Radio76231's current-time view blink, using its shareEnabled field as the phase.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {

	final Radio76231 radio;
	
	BlinkRunnableAlt2(Radio76231 radio2) {
		radio = radio2;
	}
	
	@Override
	public void run() {
		// Toggles the time view so that it blinks.
		if (radio.currentTimeView != null) {
			if (radio.shareEnabled) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Each run flips the phase, so visible and invisible alternate; a null view leaves it
			// unchanged.
			radio.shareEnabled = !radio.shareEnabled;
		}
	}
}
