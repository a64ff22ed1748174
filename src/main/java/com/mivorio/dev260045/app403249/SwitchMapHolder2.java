/*
 * Builds three lookup tables, one per enum, that map an ordinal to a case number starting at 1.
 * Unlisted ordinals stay 0. Each entry sits in its own try block, so a constant missing at run
 * time raises NoSuchFieldError, which is swallowed and leaves that entry 0 instead of failing
 * class initialization.
 */
package com.mivorio.dev260045.app403249;

// Maps enum ordinals to the case labels of switch statements.
final class SwitchMapHolder2 {
    /**
     * Each table is sized to its enum's value count, so every ordinal is a valid index.
     */
    static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            // Example: ERROR_LOADING always maps to 2 whatever its ordinal, so reordering the enum
            // does not change the case it selects.
            errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError error) {
        }
        try {
            errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError error) {
        }
        try {
            errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError error) {
        }
        // The other two tables are created inside the static block, after the error table is
        // filled.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError error) {
        }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError error) {
        }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError error) {
        }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError error) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError error) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError error) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError error) {
        }

    }
}
