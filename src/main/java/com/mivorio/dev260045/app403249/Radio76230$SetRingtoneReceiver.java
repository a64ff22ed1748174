/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's success and
 * error actions, telling the two apart by action string.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76230$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio76230 activity;

    /**
     * Holds the activity passed in at construction; a new instance is created for each onStart
     * registration.
     */
    public Radio76230$SetRingtoneReceiver(Radio76230 act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {

        }
    }

}
