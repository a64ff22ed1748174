/*
 * Makes a Radio76230's current-time view blink, using its debugEnabled field as the phase.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

	final Radio76230 radio;
	
	BlinkRunnable6(Radio76230 base) {
		radio = base;
	}
	
	@Override
	public void run() {
		// Toggles the time view so that it blinks.
		if (radio.timeCurrentView != null) {
			if (radio.debugEnabled) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Each run flips the phase, so visible and invisible alternate; a null view leaves it
			// unchanged.
			radio.debugEnabled = !radio.debugEnabled;
		}
	}
}
