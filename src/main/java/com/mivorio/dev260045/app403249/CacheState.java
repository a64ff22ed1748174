package com.mivorio.dev260045.app403249;

/**
 * State of one cache entry: its download (QUEUED to DOWNLOADED, CANCELLED, ERROR; READY once a file
 * is deleted or found present) or its playback (PLAYING, STREAMING, PAUSED, STOPPED). NONE until set.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
