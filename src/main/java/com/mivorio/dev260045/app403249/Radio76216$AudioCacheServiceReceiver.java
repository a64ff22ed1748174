package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Radio76216$AudioCacheServiceReceiver extends BroadcastReceiver {
    /** Stores reference to the enclosing activity. */
    Radio76216 activity;
    
    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
	}
}
