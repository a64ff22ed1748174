package com.mivorio.dev260045.app403249;

/**
 * A file's tags as MetadataBuilder collected them; empty() stands for no tags at all.
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo(new MetadataBuilder());

    private final String title;
    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(MetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
    }

    static TrackInfo empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    /**
     * "Artist - Title", or whichever of the two is there.
     */
    String getTrackName() {
        if (artist.length() > 0 && title.length() > 0) {
            return artist + " - " + title;
        }
        return artist.length() > 0 ? artist : title;
    }
}
