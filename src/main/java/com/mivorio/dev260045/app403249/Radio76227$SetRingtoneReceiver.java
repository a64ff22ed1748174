/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity that
 * registers it in onStart; both actions are matched, but neither branch changes any state, and
 * other actions fall through untouched.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76227$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio76227 activity;

    public Radio76227$SetRingtoneReceiver(Radio76227 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action=intent.getAction();
        if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)){
        } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)){
        }
    }
}
