/*
 * Cancelling the dialog sets the activity's track-info showing flag back to false, the same effect
 * as a button click.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class LoadingCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Radio76226 radio;

    LoadingCancelListenerV2(Radio76226 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
