/*
 * Mutable builder for CacheItem whose build() passes this builder to CacheItem's constructor. The
 * copy constructor lets one field change on an existing item.
 */
package com.mivorio.dev260045.app403249;

public final class CacheItemBuilder {
    String key;
    boolean cached;
    int position;
    CacheState state;

    public CacheItemBuilder() {
        this.key = "";
    }

    public CacheItemBuilder(CacheItem cacheItem) {
        this.key = "";
        this.position = cacheItem.position;
        this.state = cacheItem.state;
        this.cached = cacheItem.cached;
        this.key = cacheItem.key;
    }

    public final CacheItem build() {
        return new CacheItem(this, (byte) 0);
    }
}
