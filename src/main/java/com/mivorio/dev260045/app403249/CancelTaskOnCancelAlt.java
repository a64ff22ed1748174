/*
 * On dialog cancel, interrupts and cancels the track-info loader, clears the pending item and the
 * loader reference, and removes dialog 3. When no loader exists, it does nothing.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Radio76216 radio;

    CancelTaskOnCancelAlt(Radio76216 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }
}
