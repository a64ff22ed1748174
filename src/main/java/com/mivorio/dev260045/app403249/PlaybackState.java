/*
 * Player lifecycle states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev260045.app403249;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused;
}
