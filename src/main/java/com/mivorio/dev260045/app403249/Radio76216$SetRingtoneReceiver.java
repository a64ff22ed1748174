package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the ringtone service. */
public class Radio76216$SetRingtoneReceiver extends BroadcastReceiver {
    /** Stores reference to the enclosing activity. */
    final Radio76216 activity;

    /** Constructs a receiver that is associated with the given activity. */
    public Radio76216$SetRingtoneReceiver(final Radio76216 activity) {
        super();

        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Both actions registered in onStart are accepted here, and neither of them changes the
        // activity.
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
        }
	}
}
