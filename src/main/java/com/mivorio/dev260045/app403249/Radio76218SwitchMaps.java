/*
 * Maps the ordinals of PlaylistStatus, PlaybackState and RepeatMode to 1-based case numbers used
 * by switch statements. Each array is sized from values().length, so every ordinal indexes within
 * range, and constants not listed map to 0. Each store is wrapped in its own NoSuchFieldError
 * catch, so the class still loads if a named constant is absent at run time, and the other entries
 * stay filled.
 */
package com.mivorio.dev260045.app403249;

// Lookup tables for switch statements over these enums.
final class Radio76218SwitchMaps {
    /**
     * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3; other statuses map to 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block. Preparing, Stopped, Playing and Paused map to 1 through 4, so
     * Paused's ordinal yields 4.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState;
    /**
     * Assigned in the static block. OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
     */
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
