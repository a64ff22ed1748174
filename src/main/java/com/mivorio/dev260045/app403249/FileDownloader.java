/*
 * Downloads a URI into a file or directory, one queued request at a time on the IntentService
 * worker thread, and reports each stage as a broadcast: downloading, progress, downloaded, error
 * or cancelled. onHandleIntent reads the request extras and passes them to downloadFile.
 * downloadFile resolves the target file, holds a Wi-Fi lock, opens the connection through
 * DownloadUtils and writes the body through a DownloadTask. Cancel requests arrive on the main
 * thread in onStartCommand, and teardown arrives in onDestroy; both set the volatile cancelled
 * flags on the service and the current task, which the worker checks after downloadFile returns.
 */
package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {

    /**
     * URI of the request now being handled, written by the worker thread and read on the main
     * thread to match cancel requests, hence volatile.
     */
    private volatile String fromUri;
    /**
     * Set on the main thread by a matching cancel or by onDestroy, and read by the worker once
     * downloadFile returns.
     */
    private volatile boolean cancelled;
    /**
     * Current download task, kept in a field so the main thread can set its cancelled flag while
     * the worker is writing.
     */
    volatile DownloadTask task;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = null;

        // A CANCEL request was handled in onStartCommand; it is queued here too but downloads nothing.
        if ("com.mivorio.dev260045.app403249.FileDownloader.action.CANCEL".equals(intent.getAction())) return;

        // Stored in the field before any network work so that a cancel naming this URI can match
        // it.
        fromUri = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(
                "com.mivorio.dev260045.app403249.extra.UNACCEPTABLE_MIME_TYPES");
        // An absent OVERWRITE extra means an existing file is replaced.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev260045.app403249.extra.OVERWRITE", true);

        // Either extra missing produces an error broadcast carrying whatever URI was given,
        // possibly null, and no download.
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters));
            return;
        }

        file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

        // A cancel during the transfer suppresses the DOWNLOADED broadcast even if downloadFile
        // returned a file.
        if (cancelled) {
            broadcastCancelled(fromUri);
            return;
        }

        if (file != null) {
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.DOWNLOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", fromUri);
            broadcastIntent.putExtra("com.mivorio.dev260045.app403249.extra.TO_PATH", file.getAbsolutePath());
            broadcastIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", autoPlay);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Returns the resolved target file on success, or when it already exists and overwrite is
     * false. Returns null after an IOException, which it reports as an error broadcast. A filename
     * that cannot be guessed raises IllegalArgumentException, which is not caught here.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection unacceptableMimeTypes, boolean overwrite) {
        if (fromUri == null || toPath == null) {
            return null;
        }

        File file = new File(toPath);

        if (file.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, filename);
        }

        // An existing file is returned without touching the network, so the caller still reports
        // it as downloaded.
        if (!overwrite && file.exists()) {
            return file;
        }

        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.
                createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // With reference counting off, the single release in finally frees the lock
                // however often acquire ran.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                }
                catch (UnsupportedOperationException e) {
                    // A failed acquire is only logged, and the download continues without the
                    // lock.
                    e.printStackTrace();
                }
            }
            String toFile = file.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", fromUri);
            intent.putExtra("com.mivorio.dev260045.app403249.extra.TO_PATH", toFile);
            sendBroadcast(intent);
            // The local copy keeps writeToFile bound to this task even if the field is later
            // reassigned.
            task = new DownloadTask(this, fromUri);
            DownloadTask currentTask = task;
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = DownloadUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (connection != null) {
                // FileNotFoundException is an IOException, so a rejected content type is reported
                // by the catch below as an error broadcast with this message.
                if (unacceptableMimeTypes != null
                        && DownloadUtils.hasContentType(connection, unacceptableMimeTypes)) {
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                DownloadUtils.writeToFile(connection, file, currentTask);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        }
        finally {
            // Checking isHeld covers the case where acquire failed or was never reached.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return file;
    }

    /**
     * Runs on the main thread while the worker may be busy, so a cancel takes effect at once
     * rather than waiting its turn. The intent still goes to super, so it is also queued and then
     * ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev260045.app403249.FileDownloader.action.CANCEL")) {
                String uri = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI");
                // A cancel request without a URI cancels whatever is being downloaded
                if (uri == null || uri.length() > 0 && uri.equals(fromUri)) {
                    cancelled = true;
                    if (task != null) {
                        task.cancelled = true;
                    }
                    broadcastCancelled(fromUri);
                    // Stopping the service also leads to onDestroy, which sets the same flags
                    // again.
                    stopSelf();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        if (task != null) {
            task.cancelled = true;
        }
        super.onDestroy();
    }

    /**
     * Package-visible for use outside this class. It sends received and total byte counts as long
     * extras under the given URI.
     */
    final void broadcastProgress(String fromUri, long received, long total) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.PROGRESS_BYTES", received);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
