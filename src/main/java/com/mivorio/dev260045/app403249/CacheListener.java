/*
 * Callback told a channel key and its new cache state.
 */
package com.mivorio.dev260045.app403249;

public interface CacheListener {
    void onStateChanged(String channelKey, CacheState state);
}
