package com.mivorio.dev260045.app403249;

/**
 * Receives the title and URL a stream announces in its own metadata (StreamTitle, StreamUrl).
 */
interface StreamTitleCallback {
    void onStreamTitle(String title, String url);
}
