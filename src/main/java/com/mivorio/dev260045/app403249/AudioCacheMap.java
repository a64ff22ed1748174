package com.mivorio.dev260045.app403249;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache map: one CacheItem per channel key (a track's location), plus the directory that
 * downloads go to. Every put creates the entry it needs. The one listener hears each state change.
 * Methods are synchronized because the stations' cache tasks call them from background threads.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;
    /**
     * Download directory. AudioCacheLoader sets it on every map it loads.
     */
    String directory = "";

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel in, byte unused) {
        this.directory = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String channelKey = in.readString();
            items.put(channelKey, new CacheItem(in, (byte) 0));
        }
    }

    /**
     * A builder holding channelKey's entry, or the empty entry when there is none yet.
     */
    private CacheItemBuilder edit(String channelKey) {
        return new CacheItemBuilder(getItem(channelKey));
    }

    @Override
    public final synchronized CacheItem getItem(String channelKey) {
        CacheItem item = items.get(channelKey);
        return (item == null) ? CacheItem.empty() : item;
    }

    @Override
    public final synchronized boolean hasItem(String channelKey) {
        return items.containsKey(channelKey);
    }

    /**
     * The local file path stored with putString, or "" when none is stored.
     */
    @Override
    public final synchronized String getPath(String channelKey) {
        return getItem(channelKey).key;
    }

    /**
     * True once the entry's file has been downloaded (putBoolean true) and until it is deleted.
     */
    @Override
    public final synchronized boolean isPending(String channelKey) {
        return getItem(channelKey).cached;
    }

    @Override
    public final synchronized CacheState getState(String channelKey) {
        return getItem(channelKey).state;
    }

    /**
     * The download directory.
     */
    @Override
    public final synchronized String getLastKey() {
        return directory;
    }

    /**
     * The path a download of channelKey is written to: the download directory plus the file name
     * the location gives.
     */
    @Override
    public final synchronized String getTitle(String channelKey) {
        return new File(directory, URLUtil.guessFileName(channelKey, null, null)).getAbsolutePath();
    }

    /**
     * Where channelKey plays from: its downloaded file when cached, else the location itself.
     */
    @Override
    public final synchronized String getUrl(String channelKey) {
        CacheItem item = getItem(channelKey);
        return item.cached ? item.key : channelKey;
    }

    @Override
    public final synchronized void setState(String channelKey, CacheState newState) {
        CacheItemBuilder builder = edit(channelKey);
        CacheState oldState = builder.state;
        builder.state = newState;
        items.put(channelKey, builder.build());
        if (listener != null && oldState != newState) {
            listener.onStateChanged(channelKey, newState);
        }
    }

    @Override
    public final synchronized void putBoolean(String channelKey, boolean value) {
        CacheItemBuilder builder = edit(channelKey);
        builder.cached = value;
        items.put(channelKey, builder.build());
    }

    @Override
    public final synchronized void putString(String channelKey, String value) {
        CacheItemBuilder builder = edit(channelKey);
        builder.key = value;
        items.put(channelKey, builder.build());
    }

    @Override
    public final synchronized void putInt(String channelKey, int value) {
        CacheItemBuilder builder = edit(channelKey);
        builder.position = value;
        items.put(channelKey, builder.build());
    }

    @Override
    public final synchronized void putItem(String channelKey, int position, CacheState state) {
        CacheItemBuilder builder = edit(channelKey);
        CacheState oldState = builder.state;
        builder.position = position;
        builder.state = state;
        items.put(channelKey, builder.build());
        if (listener != null && oldState != state) {
            listener.onStateChanged(channelKey, state);
        }
    }

    /**
     * Replaces the listener; null removes it.
     */
    @Override
    public final synchronized void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final synchronized void writeToParcel(Parcel out, int flags) {
        out.writeString(directory);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
