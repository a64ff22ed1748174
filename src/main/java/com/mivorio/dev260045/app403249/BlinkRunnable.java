/*
 * Each run shows the current-time view when headerShown is true and hides it otherwise, then flips
 * the flag so the next run does the opposite.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

final class BlinkRunnable implements Runnable {

	final Radio76210 owner;
	
	BlinkRunnable(Radio76210 owner){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		if(owner.timeCurrentView != null){
			if(owner.headerShown == true){
				owner.timeCurrentView.setVisibility(View.VISIBLE);
			}else{
				owner.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			owner.headerShown = !owner.headerShown;
		}
	}
	
}
