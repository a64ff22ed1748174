/*
 * Tracks the binding between Radio76220 and the audio cache service. On connect, it stores the
 * service, sets cacheServiceBound and requests the cache file Radio76220_cache.dat. On disconnect,
 * it clears the flag and the service, and also drops playlistLoadTask.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {

	final Radio76220 radio;

	CacheServiceConnectionV2(Radio76220 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestCache("Radio76220_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The flag and the service reference are cleared.
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
		radio.playlistLoadTask = null;
	}

}
