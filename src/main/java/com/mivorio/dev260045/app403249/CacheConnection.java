/*
 * Connects Radio76227 to the audio cache service: on connection it stores the service on its owner
 * and asks it for the app's cache file; on disconnection it clears that field.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Radio76227 to the cache service.
 */
final class CacheConnection implements ServiceConnection {
    final Radio76227 owner;

    CacheConnection(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for a ServiceBinder; any other binder throws ClassCastException
        // here.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.audioCacheService.requestCache("Radio76227_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.audioCacheService = null;
    }
}
