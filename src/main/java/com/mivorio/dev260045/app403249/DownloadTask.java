package com.mivorio.dev260045.app403249;

/**
 * One running download of FileDownloader. Setting cancelled stops DownloadUtils.writeToFile;
 * progress goes out as FileDownloader's PROGRESS broadcast.
 */
final class DownloadTask {
    private final FileDownloader downloader;
    private final String fromUri;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    void publishProgress(long received, long total) {
        downloader.broadcastProgress(fromUri, received, total);
    }
}
