/*
 * Parcelable creator that restores an AudioItem from a Parcel and allocates AudioItem arrays.
 */
package com.mivorio.dev260045.app403249;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int arraySize) {
        return new AudioItem[arraySize];
    }
}
