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
      activity.mAudioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
      activity.mPendingBind = true;
      activity.mAudioCacheService.requestCache("Radio76229_cache.dat");
      Radio76229.getStoredIndex();
   }

   /**
    * On loss, the flag is cleared and onCacheServiceLost is called.
    */
   @Override
   public final void onServiceDisconnected(ComponentName componentname) {
      activity.mPendingBind = false;
      Radio76229.onCacheServiceLost(activity);
      Radio76229.getStoredIndex();
   }
}
