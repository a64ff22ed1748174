package com.mivorio.dev260045.app403249;

/**
 * Where an item's audio comes from, named in a station's track_types array by its lower-case
 * name: a plain URI, a live stream, a playlist file (.pls or .m3u) that expands into streams, or
 * an asset packed with the app.
 */
enum AudioSourceType {
    URI,
    STREAM,
    PLAYLIST,
    ASSET;

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isStream() {
        return this == STREAM || this == PLAYLIST;
    }

    /**
     * An unknown or missing name is a plain URI.
     */
    static AudioSourceType fromName(String name) {
        for (AudioSourceType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return URI;
    }
}
