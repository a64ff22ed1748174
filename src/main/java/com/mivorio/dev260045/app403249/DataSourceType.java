package com.mivorio.dev260045.app403249;

/**
 * Data source type that can be used to initialize {@link PlayerController}.
 */
public enum DataSourceType {
	/**
	 * NONE is set on construction and by recreatePlayer; setDataSource(String) sets PATH_OR_URL.
	 */
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI
	}
