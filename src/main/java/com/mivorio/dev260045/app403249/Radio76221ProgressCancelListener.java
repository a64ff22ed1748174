package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when its progress dialog is cancelled.
 */
final class Radio76221ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio76221 radio;

    Radio76221ProgressCancelListener(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
        }
        radio.pendingItem = null;
        radio.removeDialog(3);
    }
}
