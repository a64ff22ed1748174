/*
 * Handles the cache loader's result broadcasts for one AudioCacheService, acting only when the
 * broadcast's FILENAME equals the service's loadingFile, so replies for an older or unknown
 * request are ignored. A successful load swaps the service's cache for the AudioCacheMap carried
 * in the intent and records its file name. Cancel and error only rebroadcast. Each accepted
 * outcome ends by clearing loading and loadingFile, so loadCacheFile will again accept a request
 * for that name.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.cacheFileName = filename;
                service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev260045.app403249.extra.AUDIO_CACHE"));
                // Clearing a matching pendingLoadFile keeps the saver receiver from loading this
                // same file again when a later save finishes.
                if (filename.equals(service.pendingLoadFile)) {
                    service.pendingLoadFile = "";
                }
                // The replacement cache gets a listener built on this receiver, not the
                // ServiceCacheListener that onCreate attached to the previous cache.
                service.cache.addListener(new ReceiverCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
