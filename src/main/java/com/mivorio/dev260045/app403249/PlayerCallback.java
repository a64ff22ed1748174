package com.mivorio.dev260045.app403249;

/**
 * Callback for receiving events from {@link PlayerController}.
 */
public interface PlayerCallback {

	}
