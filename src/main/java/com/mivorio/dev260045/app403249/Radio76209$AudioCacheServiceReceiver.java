/*
 * Broadcast receiver whose Radio76209 field has no constructor and must be assigned directly;
 * onReceive only reads that field.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76209$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio76209 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio76209 activity = this.activity;
    }
}
