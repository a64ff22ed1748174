/*
 * Connects Radio76222 to AudioCacheService. On connect it stores the service, sets playerActive
 * and requests the activity's cache file. On disconnect it clears playerActive, the service
 * reference and pendingTask.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Radio76222 radio;

    CacheServiceConnection4(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast expects a ServiceBinder; any other binder type throws ClassCastException before
        // any field is set.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.playerActive = true;
        // requestCache is called through the field just assigned, so it must come after the
        // assignment above.
        this.radio.audioCacheService.requestCache("Radio76222_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.playerActive = false;
        this.radio.audioCacheService = null;
        this.radio.pendingTask = null;
    }
}
