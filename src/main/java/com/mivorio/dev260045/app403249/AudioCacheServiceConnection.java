/*
 * Once the cache service binds, stores it on the Radio76209 screen and at once asks it for that
 * screen's cache file; a lost connection clears the reference.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the screen to the cache service.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Radio76209 owner;

    AudioCacheServiceConnection(Radio76209 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for a binder that is a ServiceBinder.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.audioCacheService.requestCache("Radio76209_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.audioCacheService = null;
    }
}
