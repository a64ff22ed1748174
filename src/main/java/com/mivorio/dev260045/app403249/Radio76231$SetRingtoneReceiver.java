/*
 * Receives the result broadcasts of SetRingtoneService; Radio76231 registers it in onStart and
 * unregisters it in onStop. It tells the success and error actions apart but does nothing in
 * either branch.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76231$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio76231 activity;

	public Radio76231$SetRingtoneReceiver(Radio76231 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

    	String action = intent.getAction();

    	if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action))
    	{

    	}
    	else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action))
    	{

    	}
	}
}
