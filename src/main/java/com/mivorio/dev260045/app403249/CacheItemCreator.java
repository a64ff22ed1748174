/*
 * Parcelable creator that restores a CacheItem from a Parcel and allocates CacheItem arrays.
 */
package com.mivorio.dev260045.app403249;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CacheItem(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int arraySize) {
        return new CacheItem[arraySize];
    }
}
