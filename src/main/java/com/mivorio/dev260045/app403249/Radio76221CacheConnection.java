/*
 * Bridges the cache service's binder to Radio76221. On connect it stores the service, sets the
 * bound flag and asks for the station's cache file. On disconnect it clears both, so the screen's
 * checks see no service.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the screen to the cache service and asks it for the station's cache file.
 */
final class Radio76221CacheConnection implements ServiceConnection {
    final Radio76221 radio;

    Radio76221CacheConnection(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only if the service binds with a ServiceBinder around an
        // AudioCacheService; anything else throws ClassCastException.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceConnected = true;
        // Runs after both fields are set, so the screen already sees the service as bound when the
        // request starts.
        radio.cacheService.requestCache("Radio76221_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceConnected = false;
        radio.cacheService = null;
    }
}
