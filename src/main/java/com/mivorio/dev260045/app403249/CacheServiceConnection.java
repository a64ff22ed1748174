/*
 * Binds Radio76210 to AudioCacheService, storing the service and setting started on connect and
 * clearing both on disconnect.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Radio76210 owner;
	
	CacheServiceConnection(Radio76210 owner){
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder){
		ServiceBinder serviceBinder = (ServiceBinder)binder;
		owner.audioCacheService = (AudioCacheService)serviceBinder.getService();
		owner.started = true;
		// The cache is requested as soon as the service is stored, under this fixed file name.
		owner.audioCacheService.requestCache("Radio76210_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		owner.started = false;
		owner.audioCacheService = null;
	}
	
}
