/*
 * Listens for the ringtone service's success and error broadcasts, which the activity registers it
 * for in onStart. Both branches take no action, so the receiver only keeps the activity reference
 * passed to its constructor.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for receiving messages from SetRingtoneService.
 */
public class Radio76211$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio76211 activity;

	public Radio76211$SetRingtoneReceiver(final Radio76211 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();
		if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
		}

	}
}
