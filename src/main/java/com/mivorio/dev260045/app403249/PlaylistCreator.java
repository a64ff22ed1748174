/*
 * Rebuilds a Playlist from a Parcel through its Parcel constructor, and makes typed Playlist
 * arrays for the Parcelable framework.
 */
package com.mivorio.dev260045.app403249;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator<Playlist> {
	@Override
	public final Playlist createFromParcel(Parcel in) {
		return new Playlist(in);
		}

	@Override
	public final Playlist[] newArray(int size) {
		return new Playlist[size];
		}
	}
