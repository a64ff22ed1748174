/*
 * Holds three lookup tables that turn an enum constant's ordinal into a small case number for
 * switch statements. PlaylistStatus maps ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING to 1, 2
 * and 3; PlaybackState maps Preparing, Stopped, Playing and Paused to 1 through 4; RepeatMode maps
 * OFF, ONE_TRACK and ALL_TRACKS to 1 through 3. Each entry is set in its own try block.
 */
package com.mivorio.dev260045.app403249;

final class RadioEnumSwitchMap {

    /**
     * Sized by the enum's value count, so every ordinal has a slot; slots not set below stay 0,
     * which matches no case number.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode;

    static {
        // A NoSuchFieldError for a missing constant is ignored, leaving its slot at 0 while the
        // remaining entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Created inside the static block before its entries are written, so the tables are
        // complete once the class is initialized.
        $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
