package com.mivorio.dev260045.app403249;

/**
 * Package-private, so only code in this package selects a mode.
 */
enum PlaybackMode {
    /**
     * Stream playback mode.
     */
    STREAM,

    /**
     * Download and play playback mode.
     */
    DOWNLOAD_AND_PLAY
}
