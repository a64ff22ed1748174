package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's status page (7.html at the stream server's root) in the background and
 * hands the parsed result to its callback. A failure reports the error, then an empty result.
 */
final class MetadataTask2 extends AsyncTask<String, Void, LoadResult> implements CancellableTask {
    private TrackCallback callback;
    private String url;
    private int error;

    MetadataTask2(TrackCallback callback) {
        this.callback = callback;
    }

    /**
     * The status page of the server that serves the stream: http://host:port/7.html.
     */
    static String statusPageUrl(String streamUrl) throws IOException {
        URL stream = new URL(streamUrl);
        return new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").toString();
    }

    /**
     * Reads the status page; Shoutcast servers answer it only to a browser's user agent.
     */
    static String fetchStatusPage(String streamUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(statusPageUrl(streamUrl)).openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            StringBuilder page = new StringBuilder();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1 && page.length() < 65536) {
                page.append(new String(buffer, 0, n, "UTF-8"));
            }
            return page.toString();
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected LoadResult doInBackground(String... params) {
        url = params[0];
        try {
            LoadResult result = LoadResult.parse(fetchStatusPage(url));
            if (result == null) {
                error = -3;
            }
            return result;
        } catch (IOException e) {
            error = -1;
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (isCancelled() || callback == null) {
            return;
        }
        if (result == null) {
            callback.onError(url, error);
            result = LoadResult.empty();
        }
        callback.onTrackResult(result);
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }
}
