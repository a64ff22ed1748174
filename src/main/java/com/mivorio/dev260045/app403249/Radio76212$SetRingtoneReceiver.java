/*
 * Matches the ringtone service's success and error broadcasts but takes no action for either. The
 * radio activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76212$SetRingtoneReceiver extends BroadcastReceiver {
    public Radio76212$SetRingtoneReceiver(Radio76212 activity) {
        super();
        this.activity = activity;
    }

    final Radio76212 activity;

    @Override 
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
