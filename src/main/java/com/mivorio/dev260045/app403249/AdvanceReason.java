package com.mivorio.dev260045.app403249;

/**
 * Why a playlist moves to another track: a user's request, or the end of the current track.
 */
enum AdvanceReason {
    MANUAL,
    COMPLETED
}
