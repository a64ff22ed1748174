/*
 * Runnable that calls AudioService.play with a fixed path, so the call can be deferred.
 */
package com.mivorio.dev260045.app403249;

final class PlayRunnable implements Runnable {
    final AudioService service;
    final String path;

    PlayRunnable(AudioService audioService, String str) {
        this.service = audioService;
        this.path = str;
    }

    @Override
    public final void run() {
        this.service.play(this.path);
    }
}
