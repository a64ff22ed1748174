package com.mivorio.dev260045.app403249;

/**
 * What the player does at the end of a track: stop after the last one, repeat the current one, or
 * wrap around to the first.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
