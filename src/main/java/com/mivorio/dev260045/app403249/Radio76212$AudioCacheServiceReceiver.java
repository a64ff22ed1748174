/*
 * A broadcast receiver that holds a reference to the radio activity; its onReceive copies that
 * field into a local and takes no other action.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76212$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio76212 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio76212 activity = this.activity;
    }
}
