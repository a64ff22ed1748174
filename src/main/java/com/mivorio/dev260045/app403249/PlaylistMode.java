package com.mivorio.dev260045.app403249;

/**
 * Order in which a playlist advances.
 */
enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
