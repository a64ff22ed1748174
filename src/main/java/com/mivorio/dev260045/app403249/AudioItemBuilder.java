/*
 * Mutable builder for AudioItem. Fields are set directly, and build() hands this builder to
 * AudioItem's constructor.
 */
package com.mivorio.dev260045.app403249;

public final class AudioItemBuilder {
    String title;
    String url;
    String artist;
    AudioSourceType sourceType;
    String album;
    String artUrl;
    String genre;
    int duration;

    public AudioItemBuilder() {
        // Defaults are empty strings, a URI source type and zero duration, so a new item has no
        // null fields.
        this.title = "";
        this.url = "";
        this.artist = "";
        this.sourceType = AudioSourceType.URI;
        this.album = "";
        this.artUrl = "";
        this.genre = "";
        this.duration = 0;
    }

    /**
     * Copies all eight fields so a caller can change one, such as the title, and build a
     * replacement. A null item throws NullPointerException.
     */
    public AudioItemBuilder(AudioItem audioItem) {
        this.title = audioItem.title;
        this.url = audioItem.url;
        this.artist = audioItem.artist;
        this.sourceType = audioItem.sourceType;
        this.album = audioItem.album;
        this.artUrl = audioItem.artUrl;
        this.genre = audioItem.genre;
        this.duration = audioItem.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
