/*
 * Broadcast receiver registered by Radio76209 for the ringtone service's RINGTONE_SET and ERROR
 * actions. onReceive reads the action and changes neither the activity nor its views.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76209$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio76209 activity;

    public Radio76209$SetRingtoneReceiver(Radio76209 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action);
        }
    }
}
