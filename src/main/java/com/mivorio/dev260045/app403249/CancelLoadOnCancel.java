/*
 * Cancel listener for a Radio76222 dialog. When a task is running, it interrupts the task, clears
 * currentTask and pendingItem, and removes dialog 3.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Radio76222 radio;

    CancelLoadOnCancel(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface di) {
        // With no running task, the cancel does nothing, not even removing dialog 3.
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            this.radio.currentTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
