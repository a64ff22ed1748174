package com.mivorio.dev260045.app403249;

/**
 * Listener for receiving {@link PlayerState} change events from {@link PlayerController}.
 */
public interface PlayerStateListener {

	}
