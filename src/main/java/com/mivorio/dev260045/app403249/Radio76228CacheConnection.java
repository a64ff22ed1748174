/*
 * Connects Radio76228 to the cache service. The connect callback stores the service, raises
 * cacheBound and requests the station's cache. The disconnect callback lowers the flag and drops
 * the reference, so the screen stops using the service.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the screen to the cache service and asks it for the station's cache.
 */
final class Radio76228CacheConnection implements ServiceConnection {
   final Radio76228 activity;

   Radio76228CacheConnection(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // Throws ClassCastException unless the binder is a ServiceBinder wrapping an
      // AudioCacheService.
      activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      activity.cacheBound = true;
      // Called after the fields are set, so the screen counts as bound while the cache request
      // runs.
      activity.audioCacheService.requestCache("Radio76228_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.cacheBound = false;
      activity.audioCacheService = null;
   }
}
