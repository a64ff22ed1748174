package com.mivorio.dev260045.app403249;

/**
 * Stand-in: ads are not rebuilt. The type of AnimatedBannerView's view field, which nothing sets
 * or reads.
 */
final class BannerContainer {
}
