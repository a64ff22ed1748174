/*
 * Connects Radio76225 to AudioCacheService. On connect it stores the service, sets
 * cacheServiceBound and requests the activity's own cache file. On disconnect it clears the flag,
 * the service reference and expandTask.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionCopy implements ServiceConnection {
    final Radio76225 radio;

    CacheServiceConnectionCopy(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast expects a ServiceBinder; any other binder throws ClassCastException and leaves
        // cacheServiceBound unchanged.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestCache("Radio76225_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        this.radio.audioCacheService = null;
        this.radio.expandTask = null;
    }
}
