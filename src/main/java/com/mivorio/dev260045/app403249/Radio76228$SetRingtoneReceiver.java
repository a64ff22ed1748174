/*
 * Receives the ringtone service's result broadcasts for Radio76228, and neither the RINGTONE_SET
 * branch nor the ERROR branch takes any action.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76228$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio76228 radio;
    
    public Radio76228$SetRingtoneReceiver(Radio76228 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both outcomes are matched and then dropped, so setting a sound gives no feedback through
        // this receiver.
        if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
        }

    }

}
