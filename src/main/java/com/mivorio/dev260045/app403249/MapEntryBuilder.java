/*
 * Accumulator for one parsed map entry. Strings start empty and entries starts as an empty list,
 * and the byte constructor only forwards to the private one.
 */
package com.mivorio.dev260045.app403249;

import java.util.ArrayList;
import java.util.List;

final class MapEntryBuilder {
    final CacheMapParser owner;
    String title;
    String url;
    String artist;
    String album;
    List entries;

    private MapEntryBuilder(CacheMapParser cacheMapParser) {
        this.owner = cacheMapParser;
        this.title = "";
        this.url = "";
        this.artist = "";
        this.album = "";
        this.entries = new ArrayList();
    }

    // synthetic
    MapEntryBuilder(CacheMapParser cacheMapParser, byte b) {
        this(cacheMapParser);
    }
}
