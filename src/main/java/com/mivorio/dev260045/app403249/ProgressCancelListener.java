package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when its progress dialog is cancelled.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio76209 owner;

    ProgressCancelListener(Radio76209 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);
            owner.infoTask = null;
        }
        owner.trackInfoItem = null;
        owner.removeDialog(3);
    }
}
