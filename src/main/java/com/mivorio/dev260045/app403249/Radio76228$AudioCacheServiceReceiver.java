/*
 * A broadcast receiver that holds a Radio76228 reference but whose onReceive ignores every intent
 * it is given.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76228$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio76228 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
