/*
 * Fetches a stream's announced title in the background. doInBackground opens the URL asking for
 * inline metadata, skips the first icy-metaint bytes of audio, reads one length-prefixed block and
 * pulls StreamTitle and StreamUrl out with the two patterns. onPostExecute hands the pair to the
 * callback on the UI thread unless the task was cancelled, and onCancelled drops the callback so
 * no answer arrives afterwards.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the title a stream announces in its own metadata: asked for with "Icy-MetaData: 1", the
 * server puts a block "StreamTitle='...';StreamUrl='...';" after every icy-metaint bytes of audio.
 * Reports the first block's title and URL, or nulls when the stream has none or cannot be read.
 */
final class StreamTitleTask extends AsyncTask<String, Void, String[]> implements CancellableTask {
    private static final Pattern TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private static final Pattern URL_FIELD = Pattern.compile("StreamUrl='(.*?)';");
    private StreamTitleCallback callback;

    StreamTitleTask(StreamTitleCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String[] doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // A missing or non-numeric header gives the default 0, so a stream without
                // interleaved metadata yields two nulls before any body is read.
                int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
                if (metaInt <= 0) {
                    return new String[2];
                }
                DataInputStream in = new DataInputStream(connection.getInputStream());
                in.skipBytes(metaInt);
                // The length byte counts 16-byte units: a byte of 2 means a 32-byte block, and a
                // byte of 0 gives an empty block in which neither pattern matches.
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                String metadata = new String(block, "UTF-8");
                return new String[]{find(TITLE, metadata), find(URL_FIELD, metadata)};
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Timeouts, refused connections and a stream that ends before the block is complete
            // (readFully's EOFException is an IOException) all end as two nulls.
            return new String[2];
        }
    }

    private static String find(Pattern pattern, String metadata) {
        Matcher matcher = pattern.matcher(metadata);
        // Group 1 is the lazy match between the quotes, so only the first occurrence of each field
        // is reported.
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (!isCancelled() && callback != null) {
            callback.onStreamTitle(result[0], result[1]);
        }
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }
}
