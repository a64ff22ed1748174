package com.mivorio.dev260045.app403249;

/**
 * How a playlist starts once it is loaded.
 */
enum LoadMode {
    AUTOMATIC,
    MANUAL
}
