package com.mivorio.dev260045.app403249;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry. The builder's fields are the item's identity; description and year come
 * from the station's arrays or a file's tags.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String url;
    final String artist;
    final AudioSourceType sourceType;
    final String album;
    final String artUrl;
    final String genre;
    final int duration;
    String description = "";
    String year = "";

    AudioItem(AudioItemBuilder builder, byte unused) {
        this.title = builder.title;
        this.url = builder.url;
        this.artist = builder.artist;
        this.sourceType = builder.sourceType;
        this.album = builder.album;
        this.artUrl = builder.artUrl;
        this.genre = builder.genre;
        this.duration = builder.duration;
    }

    AudioItem(Parcel in, byte unused) {
        this.title = in.readString();
        this.url = in.readString();
        this.artist = in.readString();
        this.sourceType = AudioSourceType.valueOf(in.readString());
        this.album = in.readString();
        this.artUrl = in.readString();
        this.genre = in.readString();
        this.duration = in.readInt();
        this.description = in.readString();
        this.year = in.readString();
    }

    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same track, one null is not.
     */
    static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    boolean isSameAs(AudioItem other) {
        return other != null && url.equals(other.url) && title.equals(other.title)
                && sourceType == other.sourceType;
    }

    String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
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
     * The play length as TimeFormat writes it, or "" when it is not known.
     */
    String getLength() {
        return duration > 0 ? TimeFormat.format(duration) : "";
    }

    String getDescription() {
        return description;
    }

    AudioSourceType getTrackType() {
        return sourceType;
    }

    boolean isAsset() {
        return sourceType == AudioSourceType.ASSET;
    }

    /**
     * Only a remote file can be downloaded: not a stream, a playlist file or an asset.
     */
    boolean isDownloadable() {
        return sourceType == AudioSourceType.URI && url.startsWith("http");
    }

    /**
     * A live stream's link says nothing to whom it is shared with; a file's does.
     */
    boolean shareWithUri() {
        return !sourceType.isStream() && !isAsset();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(artist);
        out.writeString(sourceType.name());
        out.writeString(album);
        out.writeString(artUrl);
        out.writeString(genre);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(year);
    }
}
