/*
 * Collects the six text fields of a track and hands them to TrackInfo through build.
 */
package com.mivorio.dev260045.app403249;

public final class MetadataBuilder {
	String title 	= "";
	String artist 	= "";
	String album 	= "";
	String year 	= "";
	String duration = "";
	String genre 	= "";

	/**
	 * Each call constructs a new TrackInfo from this builder, so build can be called again after
	 * further setters.
	 */
	public final TrackInfo build() {
		return new TrackInfo(this);
	}

	public final MetadataBuilder setTitle(String title) {
		// Every setter turns null into an empty string, so no field is ever null, and returns this
		// so calls chain.
		this.title = title == null? "" : title;
		return this;
	}

	public final MetadataBuilder setArtist(String artist) {
		this.artist = artist == null? "" : artist;
		return this;
	}

	public final MetadataBuilder setAlbum(String album) {
		this.album = album == null? "" : album;
		return this;
	}

	public final MetadataBuilder setYear(String year) {
		this.year = year == null? "" : year;
		return this;
	}

	public final MetadataBuilder setDuration(String duration) {
		this.duration = duration == null? "" : duration;
		return this;
	}

	public final MetadataBuilder setGenre(String genre) {
		this.genre = genre == null? "" : genre;
		return this;
	}
	}
