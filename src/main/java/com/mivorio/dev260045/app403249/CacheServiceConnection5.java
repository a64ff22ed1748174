/*
 * Connects the activity to the audio cache service, records that it is bound and asks the service
 * for the cache file named for this activity.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Radio76226 radio;

    CacheServiceConnection5(Radio76226 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.bound = true;
        // The request runs right after binding, so the cache is asked for every time the service
        // connects, including reconnects.
        radio.audioCacheService.requestCache("Radio76226_cache.dat");
    }

    /**
     * On loss, bound is cleared first and then the cache store is cleared.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
        radio.audioCacheService = null;
        Radio76226.clearCacheStore(radio);
    }
}
