package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Anonymous ServiceConnection for cache service
 */
final class Radio76211CacheConnection implements ServiceConnection {
   final Radio76211 radio;

   Radio76211CacheConnection(Radio76211 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.cacheServiceBound = true;
      // Each screen class requests its own cache file name.
      radio.cacheService.requestCache("Radio76211_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The flag is cleared first, so cacheServiceBound is already false when the service
      // is dropped.
      radio.cacheServiceBound = false;
      radio.cacheService = null;
   }
}
