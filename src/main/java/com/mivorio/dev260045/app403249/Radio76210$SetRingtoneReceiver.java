/*
 * Registered by the activity's onStart for the RINGTONE_SET and ERROR actions of the ringtone
 * service and unregistered in onStop. It holds the activity given to its constructor and compares
 * each broadcast's action with those two actions.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for messages sent by the Set Ringtone Service.
 */
public class Radio76210$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio76210 radio;

    public Radio76210$SetRingtoneReceiver(Radio76210 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action);
        }
    }
}
