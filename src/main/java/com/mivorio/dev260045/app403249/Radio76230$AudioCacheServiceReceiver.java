/*
 * Broadcast receiver type that carries a package-visible reference to the radio list activity, for
 * callers to assign.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76230$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio76230 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
