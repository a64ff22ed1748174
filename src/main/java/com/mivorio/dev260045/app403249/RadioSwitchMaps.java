/*
 * Holds the same ordinal tables as the other map class: PlaylistStatus errors map to 1 through 3,
 * PlaybackState values to 1 through 4, and RepeatMode values to 1 through 3. Each array is sized
 * from values().length, so every ordinal indexes within range, and constants not listed map to 0.
 * Each store sits in its own NoSuchFieldError catch, so a constant absent at run time leaves only
 * its own entry at 0 and the class still loads.
 */
package com.mivorio.dev260045.app403249;

// Lookup tables for switch statements over these enums.
final class RadioSwitchMaps {
    /**
     * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3; other statuses map to 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block. Preparing, Stopped, Playing and Paused map to 1 through 4, so
     * Stopped's ordinal yields 2.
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
