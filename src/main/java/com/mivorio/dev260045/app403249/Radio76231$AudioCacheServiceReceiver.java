/*
 * Broadcast receiver that keeps a Radio76231 reference in a package field; onReceive only copies
 * that reference into a local.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76231$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio76231 activity;

	@Override
	public void onReceive(Context context, Intent intent) {

		Radio76231 activity = this.activity;

	}
}
