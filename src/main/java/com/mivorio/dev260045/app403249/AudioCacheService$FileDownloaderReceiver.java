/*
 * Turns the file downloader's broadcasts into cache-state updates and AudioCache broadcasts for
 * one AudioCacheService. Each branch reads the FROM_URI extra and acts only when it is non-empty
 * and service.cache already holds an item for it, so downloads the cache does not know about leave
 * no trace. Downloading and downloaded events are rebroadcast with the TO_PATH extra. A cancel
 * only changes state, and an error rebroadcasts either the downloader's message or a bare error.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This test stands apart from the else-if chain below; since an intent carries one action,
        // at most one branch runs for any broadcast.
        if ("com.mivorio.dev260045.app403249.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI");

            if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.TO_PATH");
                service.cache.setState(uri, CacheState.DOWNLOADING);
                service.broadcastDownloading(uri, filename);
            }
        }

        if ("com.mivorio.dev260045.app403249.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI");

            if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.TO_PATH");
                // putBoolean runs before setState, so anything reacting to the DOWNLOADED state
                // finds the flag already set.
                service.cache.putBoolean(uri, true);
                service.cache.setState(uri, CacheState.DOWNLOADED);

                // AUTOPLAY defaults to false when the extra is absent and is passed on unchanged.
                boolean blnAutoPlay = intent.getBooleanExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, filename, blnAutoPlay);
            }
        } else if ("com.mivorio.dev260045.app403249.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI");

            if (uri != null && uri.length() > 0) {
                if (service.cache.hasItem(uri)) {
                    // No AudioCache broadcast is sent for a cancelled download; only the item's
                    // state records it.
                    service.cache.setState(uri, CacheState.CANCELLED);
                }
            }
        } else if ("com.mivorio.dev260045.app403249.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI");

            if (uri != null && uri.length() > 0 && service.cache.hasItem(uri)) {
                service.cache.setState(uri, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                // The message goes out in the FILE extra of the ERROR broadcast. An absent or
                // empty message falls back to an ERROR broadcast whose FILE is empty.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastErrorFile(errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
