/*
 * Reads the tags of one path or URL off the main thread and hands the resulting TrackInfo to a
 * MetadataListener. doInBackground delegates to extractMetadata. onPostExecute delivers the result
 * unless the task was cancelled, and onCancelled drops the listener so it cannot be called
 * afterwards.
 */
package com.mivorio.dev260045.app403249;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public final class MetadataTask extends AsyncTask<String, Void, TrackInfo>
    implements CancellableTask {

    public MetadataTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onPostExecute(TrackInfo meta) {
        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            listener.onMetadataLoaded(meta);
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    /**
     * Needs at least one argument and uses only the first; a null or empty first argument skips
     * the retriever entirely and yields TrackInfo.empty().
     */
    private static TrackInfo extractMetadata(String ... params) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();

        if (params[0] != null && params[0].length() > 0) {
            try {
                // From Ice Cream Sandwich on, the overload that takes request headers is used,
                // here with an empty map.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    metadata.setDataSource(params[0], new HashMap<String, String>());
                } else {
                    metadata.setDataSource(params[0]);
                }

                // Keys the retriever reports as null become empty strings in MetadataBuilder; the
                // artist falls back to the album artist when the artist key is missing.
                return new MetadataBuilder()
                    .setTitle(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(
                            metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null?
                                metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                    : metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)
                    )
                    .setAlbum(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
            } catch (IllegalArgumentException argEx) {
                // Any failure is logged and the method falls through to the TrackInfo.empty()
                // fallback below.
                argEx.printStackTrace();
            } catch (RuntimeException rEx) {
                rEx.printStackTrace();
            }finally {
                // Runs on success and failure alike, including after the return inside try, so the
                // retriever is always released.
                try {
                    metadata.release();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }

        return TrackInfo.empty();
    }

    private MetadataListener listener;
}
