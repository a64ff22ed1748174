/*
 * Takes one asset's file descriptor and reads its title, artist, album and year with
 * MediaMetadataRetriever on the worker thread. It then hands the built TrackInfo to the listener
 * on the main thread. Cancelling drops the listener, so a cancelled task delivers nothing.
 */
package com.mivorio.dev260045.app403249;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the tags of an audio asset through its file descriptor in the background.
 */
final class AssetLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements CancellableTask {
    private MetadataListener listener;

    AssetLoadTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            AssetFileDescriptor fd = params[0];
            // An asset is a section of a larger file, so the retriever gets its start offset and
            // length rather than the whole descriptor.
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return new MetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            // A retriever failure yields the empty TrackInfo instead of ending the task with an
            // exception.
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                // Released on every path; a failure to release is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(info);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
