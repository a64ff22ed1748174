/*
 * Broadcast receiver for ringtone service results; it recognises the ringtone-set and error
 * actions but takes no action for either, nor for any other broadcast.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76221$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio76221 radio;
    /**
     * @param outer The list activity.
     */
    public Radio76221$SetRingtoneReceiver(Radio76221 outer) {
        super();
        radio = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
