/*
 * Binding callback that stores the bound cache service on AudioService and keeps its bound flag in
 * step.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceConnection(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder boundService) {
        // The binder is cast to ServiceBinder, so any other IBinder type throws
        // ClassCastException.
        this.service.cacheService = (AudioCacheService) ((ServiceBinder) boundService).getService();
        this.service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared and the reference dropped, so later code sees the cache service as
        // unbound.
        this.service.cacheServiceBound = false;
        this.service.cacheService = null;
    }
}
