package com.mivorio.dev260045.app403249;

import android.os.Environment;

/**
 * Storage state and the download setting the cache side reads.
 */
final class Settings {
    /**
     * Whether a screen's cache pass restarts downloads left QUEUED. Off: a queued download is
     * already waiting in FileDownloader, and starting it again would only queue it twice.
     */
    private static final boolean AUTO_DOWNLOAD = false;

    private Settings() {
    }

    /**
     * Files can be written to external storage.
     */
    static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Files on external storage can at least be read.
     */
    static boolean isStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static boolean isAutoDownloadEnabled() {
        return AUTO_DOWNLOAD;
    }
}
