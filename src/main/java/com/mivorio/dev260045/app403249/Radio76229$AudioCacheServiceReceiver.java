/*
 * Broadcast receiver whose onReceive only calls Radio76229.usesAudioCache, which returns false,
 * and ignores that answer.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76229$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio76229 mActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio76229.usesAudioCache();
    }
}
