/*
 * Runnable that calls AudioService.update, so the update can be deferred.
 */
package com.mivorio.dev260045.app403249;

final class UpdateRunnable implements Runnable {
    final AudioService service;

    UpdateRunnable(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void run() {
        this.service.update();
    }
}
