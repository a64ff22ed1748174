package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Anonymous ServiceConnection for cache service
 */
final class Radio76212CacheConnection implements ServiceConnection {
   final Radio76212 radio;

   Radio76212CacheConnection(Radio76212 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      radio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      radio.bound = true;
      // Each screen class requests its own cache file name.
      radio.cacheService.requestCache("Radio76212_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The flag is cleared first, so bound is already false when the service is dropped.
      radio.bound = false;
      radio.cacheService = null;
   }
}
