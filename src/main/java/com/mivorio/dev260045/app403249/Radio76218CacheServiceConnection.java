package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service. On connect it stores the service and asks it for the cache file.
 * On disconnect it nulls the reference and clears the playlist loader, so callers must null-check
 * audioCacheService.
 */
final class Radio76218CacheServiceConnection implements ServiceConnection {
    final Radio76218 radio;

    Radio76218CacheServiceConnection(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        this.radio.audioCacheService.requestCache("Radio76218_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
        this.radio.audioCacheService = null;
        Radio76218.clearPlaylistLoader(this.radio);
    }
}
