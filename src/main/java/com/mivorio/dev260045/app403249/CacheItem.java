package com.mivorio.dev260045.app403249;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable cache entry: key is the local file path stored with putString, cached tells
 * whether that file was downloaded, position is the resume position in ms. Changes go through
 * CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final String key;
    final boolean cached;
    final int position;
    final CacheState state;

    CacheItem(CacheItemBuilder builder, byte unused) {
        this.key = builder.key;
        this.cached = builder.cached;
        this.position = builder.position;
        // A builder whose state was never set gives NONE.
        this.state = (builder.state == null) ? CacheState.NONE : builder.state;
    }

    CacheItem(Parcel in, byte unused) {
        this.key = in.readString();
        this.cached = in.readInt() != 0;
        this.position = in.readInt();
        this.state = CacheState.valueOf(in.readString());
    }

    static CacheItem empty() {
        return EMPTY;
    }

    boolean isCached() {
        return cached;
    }

    int getPosition() {
        return position;
    }

    CacheState getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeInt(cached ? 1 : 0);
        out.writeInt(position);
        out.writeString(state.name());
    }
}
