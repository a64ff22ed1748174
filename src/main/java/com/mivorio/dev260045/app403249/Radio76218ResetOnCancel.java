package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the activity no longer
 * treats it as shown.
 */
final class Radio76218ResetOnCancel implements DialogInterface.OnCancelListener {
    final Radio76218 radio;

    Radio76218ResetOnCancel(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
