/*
 * Handles the cache saver's result broadcasts for one AudioCacheService, ignoring any whose
 * FILENAME differs from the service's savingFile. Saved, cancelled and error outcomes each
 * rebroadcast their own AudioCache event and clear saving and savingFile. Each then starts any
 * load that requestCache queued in pendingLoadFile, so a switch to another cache file goes ahead
 * whether or not the save succeeded.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                // Example: with a.dat loaded, requestCache("b.dat") set pendingLoadFile to b.dat
                // and started saving a.dat. The SAVED broadcast for a.dat arrives here and calls
                // loadCacheFile("b.dat"). savingFile is cleared before that call, and
                // pendingLoadFile is reset after it.
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCacheFile(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        } else if ("com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                // This is the same follow-up load as after a successful save, so the pending file
                // is loaded even though the old cache was not written.
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCacheFile(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        } else if ("com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCacheFile(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        }
    }
}
