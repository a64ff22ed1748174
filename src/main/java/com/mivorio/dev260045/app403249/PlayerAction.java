/*
 * Pairs each MediaPlayer call with the PlayerState values in which it may be made, so a caller can
 * check isAllowedIn(state) first and avoid an illegal-state call. The sets range from empty (NONE)
 * to every state (RELEASE). isSet splits actions that change the player from those that only read
 * it.
 */
package com.mivorio.dev260045.app403249;

import java.util.EnumSet;

/**
 * A call on the MediaPlayer and the player states in which MediaPlayer accepts it. Queries
 * (isPlaying, getCurrentPosition) are not recorded as the controller's last action.
 */
public enum PlayerAction {
    /**
     * The empty set makes isAllowedIn false for every state, so NONE marks that no action has been
     * taken.
     */
    NONE(EnumSet.noneOf(PlayerState.class)),
    SET_DATA_SOURCE(EnumSet.of(PlayerState.IDLE)),
    PREPARE_ASYNC(EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
    START(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    PAUSE(EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED)),
    STOP(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    SET_VOLUME(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SET_LOOPING(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    IS_PLAYING(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * complementOf gives every PlayerState except RELEASING and RELEASED, so any state added to
     * PlayerState later is allowed for RESET as well.
     */
    RESET(EnumSet.complementOf(EnumSet.of(PlayerState.RELEASING, PlayerState.RELEASED))),
    RELEASE(EnumSet.allOf(PlayerState.class));

    private final EnumSet<PlayerState> allowedIn;

    PlayerAction(EnumSet<PlayerState> allowedIn) {
        this.allowedIn = allowedIn;
    }

    /**
     * False for NONE and the two queries and true for the other ten constants.
     */
    boolean isSet() {
        return this != NONE && this != IS_PLAYING && this != GET_CURRENT_POSITION;
    }

    /**
     * For example, PAUSE.isAllowedIn(PREPARED) is false because PAUSE's set holds only STARTED and
     * PAUSED.
     */
    boolean isAllowedIn(PlayerState state) {
        return allowedIn.contains(state);
    }
}
