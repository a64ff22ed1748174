/*
 * Relays cache state changes: each one is broadcast from the service, then passed to the service's
 * cacheListener when that is set.
 */
package com.mivorio.dev260045.app403249;

final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public final void onStateChanged(String channelKey, CacheState state) {
        this.service.broadcastStatusChange(channelKey, state);
        if (this.service.cacheListener != null) {
            this.service.cacheListener.onStateChanged(channelKey, state);
        }
    }
}
