/*
 * Holds three lookup tables, each sized to its enum's value count and indexed by ordinal. They
 * give PlaylistStatus errors, PlaybackState values and RepeatMode values case numbers from 1
 * upward, and ordinals not listed stay 0.
 */
package com.mivorio.dev260045.app403249;

// Maps enum ordinals to switch case indices.
final class SwitchMapHolder4 {

	static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;
	
	static {
		// A constant absent from the enum at run time throws NoSuchFieldError, which is swallowed,
		// so that slot stays 0 and class initialisation still completes.
		try {
			errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		try {
			errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		try {
			errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		playbackStateMap = new int[PlaybackState.values().length];
		try {
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e4) {
		}
		try {
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e5) {
		}
		try {
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e6) {
		}
		try {
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e7) {
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e8) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e9) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e10) {
		}
	}
}
