/*
 * Binds a Radio76231 to the audio cache service: on connect it stores the service, sets
 * playlistReady and requests the cache file Radio76231_cache.dat, and on disconnect it clears
 * both.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection {

	final Radio76231 radio;
	
	CacheConnectionAlt(Radio76231 base) {
		radio = base;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
		radio.audioCacheService = binder.getService();
		radio.playlistReady = true;
		radio.audioCacheService.requestCache("Radio76231_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.playlistReady = false;
		radio.audioCacheService = null;
	}
}
