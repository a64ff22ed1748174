/*
 * Tracks the binding to the audio cache service for Radio76216. Connect stores the service, sets
 * serviceReady and requests the activity's cache file. Disconnect clears both the flag and the
 * reference.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio76216 radio;

    CacheServiceConnection2(Radio76216 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // A binder that is not a ServiceBinder makes this cast throw ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceReady = true;
        radio.audioCacheService.requestCache("Radio76216_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceReady = false;
        radio.audioCacheService = null;
    }
}
