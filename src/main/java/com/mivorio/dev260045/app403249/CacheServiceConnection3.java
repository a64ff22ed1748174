/*
 * Tracks the binding between Radio76219 and the audio cache service. On connect, it stores the
 * service, sets serviceReady and asks the service to load Radio76219_cache.dat. On disconnect, it
 * clears serviceReady, the service and cacheStore.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

	final Radio76219 radio;

	CacheServiceConnection3(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.serviceReady = true;
		radio.cacheService.requestCache("Radio76219_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The flag and the service reference are cleared.
		radio.serviceReady = false;
		radio.cacheService = null;
		radio.cacheStore = null;
	}

}
