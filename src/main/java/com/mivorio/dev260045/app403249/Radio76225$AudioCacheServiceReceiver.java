/*
 * Broadcast receiver that holds a reference to the radio activity; onReceive only reads that
 * reference, whatever intent arrives.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76225$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio76225 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio76225 receiverRadio = this.radio;
    }
}
