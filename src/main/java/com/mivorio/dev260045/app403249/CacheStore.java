/*
 * Per-channel cache record looked up by channel key. It has readers for the item, path, title,
 * URL, pending flag and state, writers for typed values, state and whole items, and registration
 * of CacheListener observers.
 */
package com.mivorio.dev260045.app403249;

public interface CacheStore {
    CacheItem getItem(String channelKey);
    boolean hasItem(String channelKey);
    String getPath(String channelKey);
    boolean isPending(String channelKey);
    CacheState getState(String channelKey);
    String getLastKey();
    String getTitle(String channelKey);
    String getUrl(String channelKey);
    void setState(String channelKey, CacheState newState);
    void putBoolean(String channelKey, boolean value);
    void putString(String channelKey, String value);
    void putInt(String channelKey, int value);
    void putItem(String channelKey, int position, CacheState state);
    public void addListener(CacheListener listener);
}
