/*
 * Lifecycle states PlayerController mirrors for its MediaPlayer.
 */
package com.mivorio.dev260045.app403249;

public enum PlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED
	}
