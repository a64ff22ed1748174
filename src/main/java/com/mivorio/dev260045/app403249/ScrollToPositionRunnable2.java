/*
 * Restores the Radio76210 owner's saved vertical offset in the given ScrollView, with horizontal
 * position 0.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

	final Radio76210 owner;
	final ScrollView scrollView;

	ScrollToPositionRunnable2(Radio76210 owner, ScrollView scrollView){
		this.owner = owner;
		this.scrollView = scrollView;
	}

	@Override
	public final void run(){
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
	
}
