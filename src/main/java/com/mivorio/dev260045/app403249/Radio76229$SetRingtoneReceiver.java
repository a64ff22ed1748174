/*
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService, which Radio76229
 * registers for in onStart. onReceive compares the action strings and does nothing further for
 * either of them.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76229$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio76229 mActivity;

    public Radio76229$SetRingtoneReceiver(Radio76229 a) {
        mActivity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action);
        }
    }
}
