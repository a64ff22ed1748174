/*
 * Toggles the time view between visible and invisible on each run, so posting it repeatedly makes
 * the view blink; it does nothing while the view is null.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	final Radio76219 radio;

	BlinkRunnable3(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeView != null) {
			if (radio.blinkVisible) {
				radio.timeView.setVisibility(View.VISIBLE);
			} else {
				radio.timeView.setVisibility(View.INVISIBLE);
			}

			radio.blinkVisible = !radio.blinkVisible;
		}
	}

}
