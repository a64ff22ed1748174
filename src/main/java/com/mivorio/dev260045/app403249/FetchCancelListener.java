package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Cancels Radio76227's running track info task when its progress dialog is cancelled.
 */
final class FetchCancelListener implements DialogInterface.OnCancelListener {
    final Radio76227 owner;

    FetchCancelListener(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.loadTask != null) {
            owner.loadTask.cancel(true);
            owner.loadTask = null;
        }
        owner.pendingItem = null;
        owner.removeDialog(3);
    }
}
