/*
 * Dialog cancel listener for Radio76212 that clears showingTrackInfo, so the track-info dialog
 * counts as closed.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
    final Radio76212 radio;

    ResetLoadingOnCancel(Radio76212 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
