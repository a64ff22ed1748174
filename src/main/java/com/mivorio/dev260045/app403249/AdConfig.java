package com.mivorio.dev260045.app403249;

/**
 * Stand-in: ads are not rebuilt. Where a banner sits, and so which way it slides away: UP off the
 * top, DOWN off the bottom.
 */
enum AdConfig {
    UP,
    DOWN
}
