package com.mivorio.dev260045.app403249;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers of FileDownloader: open a connection, check its content type, copy its body to a
 * file.
 */
final class DownloadUtils {
    /**
     * A PROGRESS broadcast goes out after each this many bytes, and at the end.
     */
    private static final int PROGRESS_STEP = 64 * 1024;

    private DownloadUtils() {
    }

    /**
     * Opens and connects spec with the given Accept header and, when not null, User-Agent. Returns
     * null when spec is not an http(s) location.
     */
    static HttpURLConnection openConnection(String spec, String acceptHeader, String userAgent,
                                            int connectTimeout, int readTimeout) throws IOException {
        URLConnection connection = new URL(spec).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            return null;
        }
        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        httpConnection.setConnectTimeout(connectTimeout);
        httpConnection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            httpConnection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            httpConnection.setRequestProperty("User-Agent", userAgent);
        }
        httpConnection.connect();
        return httpConnection;
    }

    /**
     * True when the response's media type, without parameters, is one of mimeTypes.
     */
    static boolean hasContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        return mimeTypes.contains(contentType.trim().toLowerCase(Locale.US));
    }

    /**
     * Copies the response body to file until it ends or task is cancelled. An error response
     * throws. A cancelled or failed copy leaves no file behind, so a later download does not
     * take a partial file for a finished one.
     */
    static void writeToFile(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        boolean complete = false;
        try {
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            try {
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long received = 0;
                    long reported = 0;
                    int count;
                    while (!task.cancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        received += count;
                        if (received - reported >= PROGRESS_STEP) {
                            task.publishProgress(received, total);
                            reported = received;
                        }
                    }
                    if (!task.cancelled) {
                        task.publishProgress(received, total);
                        complete = true;
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
