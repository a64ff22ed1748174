/*
 * Runnable that calls AudioService.load with a fixed path, so the call can be deferred.
 */
package com.mivorio.dev260045.app403249;

final class LoadRunnable implements Runnable {
    final AudioService service;
    final String path;

    LoadRunnable(AudioService audioService, String str) {
        this.service = audioService;
        this.path = str;
    }

    @Override
    public final void run() {
        this.service.load(this.path);
    }
}
