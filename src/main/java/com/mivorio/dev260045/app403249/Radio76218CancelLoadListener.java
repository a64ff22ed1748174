package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog cancels a running load task, clears it and the pending item, and
 * removes dialog 3.
 */
final class Radio76218CancelLoadListener implements DialogInterface.OnCancelListener {
    final Radio76218 radio;

    Radio76218CancelLoadListener(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no load task, nothing happens and dialog 3 stays.
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            Radio76218.clearLoadTask(this.radio);
            Radio76218.clearPendingItem(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
