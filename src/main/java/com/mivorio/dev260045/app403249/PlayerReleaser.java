/*
 * Releases a MediaPlayer on whichever thread runs it, then drops the reference so a second run
 * does nothing.
 */
package com.mivorio.dev260045.app403249;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
	PlayerReleaser(MediaPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private MediaPlayer player;
	}
