package com.mivorio.dev260045.app403249;

/**
 * Told on the main thread whether a background task succeeded.
 */
interface CompletionListener {
    void onComplete(boolean success);
}
