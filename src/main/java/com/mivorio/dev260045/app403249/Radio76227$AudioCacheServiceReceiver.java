package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Radio76227.onStart registers only the audio, ringtone and playlist receivers.
 */
public class Radio76227$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio76227 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
