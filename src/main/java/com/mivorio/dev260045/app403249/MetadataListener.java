/*
 * Callback that receives the TrackInfo a MetadataTask finishes reading.
 */
package com.mivorio.dev260045.app403249;

public interface MetadataListener {
	void onMetadataLoaded(TrackInfo info);

	}
