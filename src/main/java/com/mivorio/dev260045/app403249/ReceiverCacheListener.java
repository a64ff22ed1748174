/*
 * Forwards each cache state change through the receiver's service. It broadcasts the change first,
 * then passes it to the service's cacheListener when one is set.
 */
package com.mivorio.dev260045.app403249;

final class ReceiverCacheListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver audioCacheLoaderReceiver) {
        this.receiver = audioCacheLoaderReceiver;
    }

    @Override
    public final void onStateChanged(String channelKey, CacheState state) {
        this.receiver.service.broadcastStatusChange(channelKey, state);
        if (this.receiver.service.cacheListener != null) {
            this.receiver.service.cacheListener.onStateChanged(channelKey, state);
        }
    }
}
