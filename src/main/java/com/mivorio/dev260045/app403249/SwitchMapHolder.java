/*
 * Maps enum ordinals of PlaylistStatus, PlaybackState and RepeatMode to fixed case numbers
 * starting at 1, so a switch can use these numbers whatever order the constants are in. Constants
 * missing here keep 0 and so match no numbered case. Each array is sized from values(), so every
 * ordinal is in range.
 */
package com.mivorio.dev260045.app403249;

final class SwitchMapHolder {

	static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode;

	static {
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$mivorio$dev260045$app403249$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$mivorio$dev260045$app403249$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
