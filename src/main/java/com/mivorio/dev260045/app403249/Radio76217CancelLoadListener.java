package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog aborts any running track-info task, clears its loading and info
 * state, and removes dialog 3.
 */
final class Radio76217CancelLoadListener implements DialogInterface.OnCancelListener {
    final Radio76217 radio;

    Radio76217CancelLoadListener(Radio76217 radio76217) {
        this.radio = radio76217;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running, nothing happens and dialog 3 is not removed here.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio76217.stopTrackInfoLoading(this.radio);
            Radio76217.clearTrackInfo(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
