/*
 * Clears the track-info showing flag when the dialog is cancelled, for example by back press or an
 * outside touch.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio76225 radio;

    LoadingCancelListener(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
