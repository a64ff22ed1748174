package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for messages sent by the Audio Cache Service
 */
public class Radio76210$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio76210 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio76210 radio = this.radio;
    }
}
