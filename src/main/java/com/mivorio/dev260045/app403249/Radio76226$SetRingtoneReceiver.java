/*
 * Receives SetRingtoneService's success and error broadcasts; the activity registers it in onStart
 * and unregisters it in onStop. onReceive compares the action with both names and changes no
 * state.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76226$SetRingtoneReceiver
    extends BroadcastReceiver
{
    final Radio76226 activity;

    public Radio76226$SetRingtoneReceiver(final Radio76226 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action);
        }
    }
}
