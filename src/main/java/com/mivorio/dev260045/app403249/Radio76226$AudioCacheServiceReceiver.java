/*
 * Handles a broadcast by reading the activity field and calling the static Radio76226.isCacheShown
 * check, which returns false; no state is changed.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76226$AudioCacheServiceReceiver
    extends BroadcastReceiver
{
    Radio76226 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio76226 activity = this.activity;
        Radio76226.isCacheShown();
    }
}
