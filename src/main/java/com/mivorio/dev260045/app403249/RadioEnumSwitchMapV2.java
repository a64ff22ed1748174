/*
 * Provides three switch lookup tables that map enum ordinals to case numbers. PlaylistStatus's
 * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING become 1, 2 and 3; PlaybackState's Preparing,
 * Stopped, Playing and Paused become 1 to 4; RepeatMode's OFF, ONE_TRACK and ALL_TRACKS become 1
 * to 3. All three arrays are filled in the static initializer when the class first loads, each
 * entry guarded separately.
 */
package com.mivorio.dev260045.app403249;

final class RadioEnumSwitchMapV2 {

    /**
     * One slot per constant from values(); any constant not listed below keeps the default 0,
     * which no switch case uses.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus = new int[PlaylistStatus
            .values().length];
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode;

    static {
        // Catching NoSuchFieldError per entry means one missing constant leaves only its own slot
        // at 0 instead of stopping initialization of the rest.
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_SAVING
                    .ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_LOADING
                    .ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING
                    .ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // The PlaybackState table is sized from its own enum, so its length can differ from the
        // PlaylistStatus table.
        $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState = new int[PlaybackState
                .values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Preparing
                    .ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Stopped
                    .ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Playing
                    .ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Paused
                    .ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // The RepeatMode table is filled last in the same way; for example RepeatMode.ONE_TRACK's
        // slot holds 2.
        $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode = new int[RepeatMode
                .values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.OFF
                    .ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ONE_TRACK
                    .ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ALL_TRACKS
                    .ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
