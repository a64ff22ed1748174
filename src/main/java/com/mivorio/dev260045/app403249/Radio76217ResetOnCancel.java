package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the activity no longer
 * treats it as shown.
 */
final class Radio76217ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio76217 radio;

    Radio76217ResetOnCancel(Radio76217 radio76217) {
        this.radio = radio76217;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
