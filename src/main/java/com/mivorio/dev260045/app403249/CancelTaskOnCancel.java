/*
 * On dialog cancel, cancels the running info task with interruption, drops the pending track,
 * clears the task reference and removes dialog 3. With no task running, it does nothing.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio76212 radio;

    CancelTaskOnCancel(Radio76212 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.pendingTrack = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
