/*
 * Broadcast receiver type that keeps a package-visible reference to the radio activity and takes
 * no action on anything it receives.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76221$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio76221 radio;

    /**
     * Ignores cache service broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
