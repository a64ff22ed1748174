package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Broadcast receiver for audio cache service state updates
 */
public class Radio76220$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio76220 radio;
    
    /**
     * Every broadcast is ignored.
     */
    @Override
    public void onReceive (Context context, Intent intent) {
    }
}
