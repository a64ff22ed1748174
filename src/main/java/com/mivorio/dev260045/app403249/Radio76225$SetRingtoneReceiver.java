/*
 * Receives the ringtone service's success and error broadcasts for the radio activity, which
 * registers it in onStart and unregisters it in onStop; neither branch takes any action.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76225$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio76225 radio;

    public Radio76225$SetRingtoneReceiver(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
