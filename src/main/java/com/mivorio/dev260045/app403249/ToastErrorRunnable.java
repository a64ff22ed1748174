/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {

	final Radio76210 owner;
	
	ToastErrorRunnable(Radio76210 owner){
		this.owner = owner;
	}
	
	 @Override
	 public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
	
}
