/*
 * Clears Radio76221's showingTrackInfo flag when the track info dialog is cancelled, the same as
 * Radio76221TrackInfoOkListener does for OK.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class Radio76221TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio76221 radio;

    Radio76221TrackInfoCancelListener(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
