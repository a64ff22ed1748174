/*
 * Keeps the activity linked to the audio cache service. On connect it stores the service, marks it
 * bound and asks it for the station's cache file; on disconnect it clears the flag and the
 * reference.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
   final Radio76229 activity;

   CacheServiceConnection6(Radio76229 radio) {
      activity = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      // The binder must be a ServiceBinder that wraps an AudioCacheService, or this cast throws
      // ClassCastException.
      activity.mAudioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
      activity.mCacheServiceBound = true;
      // The cache request runs after the field and flag are set, so code reached from it already
      // sees the service as bound.
      activity.mAudioCacheService.requestCache("Radio76229_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname) {
      activity.mCacheServiceBound = false;
      activity.mAudioCacheService = null;
   }
}
