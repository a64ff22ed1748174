/*
 * Tracks the cache service binding for Radio76217. Connect stores the service, sets ready and
 * loads the activity's named cache file. Disconnect clears ready and then calls clearCacheState on
 * the activity.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Radio76217 radio;

    CacheServiceConnectionAlt(Radio76217 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.ready = true;
        radio.audioCacheService.load("Radio76217_cache.dat");
        Radio76217.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.ready = false;
        Radio76217.clearCacheState(radio);
        Radio76217.getSavedPosition();
    }
}
