/*
 * Scrolls the given ScrollView vertically to Radio76231's saved trackInfoScrollY, with x fixed at
 * 0.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollRunnableAlt implements Runnable {

	final Radio76231 radio;
	final ScrollView scrollView;
	
	ScrollRunnableAlt(Radio76231 base, ScrollView sv) {
		radio = base;
		scrollView = sv;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
