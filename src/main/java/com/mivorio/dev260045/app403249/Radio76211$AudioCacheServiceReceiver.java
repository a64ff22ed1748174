/*
 * Declares a broadcast receiver whose onReceive takes no action on any intent it gets, next to a
 * field for the owning activity.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for receiving messages from AudioCacheService.
 */
public class Radio76211$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio76211 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	
	}


}
