package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to x 0 and the vertical offset that trackScrollY holds at the
 * moment it runs.
 */
final class ScrollToPositionRunnable3 implements Runnable {

	final Radio76219 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable3(Radio76219 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackScrollY);
	}

}
