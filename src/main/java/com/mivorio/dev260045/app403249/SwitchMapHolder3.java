/*
 * Holds three lookup tables that turn an enum constant's ordinal into a fixed case number. A
 * switch over PlaylistStatus, PlaybackState or RepeatMode can therefore index by ordinal and still
 * get the right case if the enum's constants are reordered. Each table is sized to its enum's
 * values().length and filled once in the static initializer. A constant that is not listed keeps
 * 0, which matches no case.
 */
package com.mivorio.dev260045.app403249;

final class SwitchMapHolder3 {
   static final int $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[];
   static final int $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[];
   static final int $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[];

   static {
      $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus = new int[PlaylistStatus.values().length];

      // Each write sits in its own try. A constant missing from the enum at run time throws
      // NoSuchFieldError, which leaves only that slot at 0 and still fills the rest.
      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError nosuchfielderror) {}

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError nosuchfielderror1) {}

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError nosuchfielderror2) {}

      // PlaybackState numbering is Preparing 1, Stopped 2, Playing 3, Paused 4; for example,
      // Paused.ordinal() looks up 4.
      $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError nosuchfielderror3) {}

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError nosuchfielderror4) {}

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError nosuchfielderror5) {}

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError nosuchfielderror6) {}

      $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError nosuchfielderror7) {}

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError nosuchfielderror8) {}

      try {
         $SwitchMap$com$mivorio$dev260045$app403249$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError nosuchfielderror9) {}
   }
}
