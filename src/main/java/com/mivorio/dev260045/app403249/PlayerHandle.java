package com.mivorio.dev260045.app403249;

/**
 * Handle allowing access to a {@link PlayerController}'s internals.
 */
public final class PlayerHandle {
	/*package*/ final PlayerController controller;

	/**
	 * Package code can reach the controller's package fields through this handle.
	 */
	public PlayerHandle(PlayerController controller) {
		this.controller = controller;
	}
}
