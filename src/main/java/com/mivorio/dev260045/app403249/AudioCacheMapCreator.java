/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel and allocates typed
 * AudioCacheMap arrays for the framework.
 */
package com.mivorio.dev260045.app403249;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int arraySize) {
        return new AudioCacheMap[arraySize];
    }
}
