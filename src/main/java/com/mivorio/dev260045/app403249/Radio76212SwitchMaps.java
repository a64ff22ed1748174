/*
 * Tables that give each constant of PlaylistStatus, PlaybackState and RepeatMode a small fixed
 * number, indexed by ordinal. The numbers stay stable even if the enums are reordered. Each table
 * is sized to its enum's current values().length. Constants not listed keep 0.
 */
package com.mivorio.dev260045.app403249;

final class Radio76212SwitchMaps {
   /**
    * This array is created in its initializer, which runs before the static block below; the other
    * two are created inside that block before they are filled.
    */
   static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState;
   static final int[] $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode;

   static {
      // Each entry has its own try, so a constant missing at run time (NoSuchFieldError) leaves
      // only that slot at 0 and class initialization still completes.
      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      // The four playback states map to 1 through 4, for example Paused to 4.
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
      // The three repeat modes map to 1 through 3, for example ALL_TRACKS to 3.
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
