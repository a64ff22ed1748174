package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the player service, so that playback outlives the screen's binding to it.
 */
final class ServiceHelper {
    private ServiceHelper() {
    }

    static void init(Context context) {
        context.startService(new Intent(AudioService.ACTION_START, null, context, AudioService.class));
    }
}
