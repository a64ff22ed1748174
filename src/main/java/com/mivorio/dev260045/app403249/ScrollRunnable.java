/*
 * Scrolls the given ScrollView vertically to Radio76230's saved trackInfoScrollY, with x fixed at
 * 0.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	final Radio76230 radio;
	final ScrollView scrollView;
	
	ScrollRunnable(Radio76230 base, ScrollView sv) {
		radio = base;
		scrollView = sv;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
