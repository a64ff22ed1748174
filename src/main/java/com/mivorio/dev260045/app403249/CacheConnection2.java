/*
 * Binds a Radio76230 to the audio cache service: on connect it stores the service, sets started
 * and requests the cache file Radio76230_cache.dat, and on disconnect it clears both.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {

	final Radio76230 radio;
	
	CacheConnection2(Radio76230 base) {
		radio = base;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
		radio.audioCacheService = binder.getService();
		radio.started = true;
		radio.audioCacheService.requestCache("Radio76230_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.started = false;
		radio.audioCacheService = null;
	}
}
