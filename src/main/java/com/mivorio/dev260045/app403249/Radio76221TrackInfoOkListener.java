package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog's OK is pressed.
 */
final class Radio76221TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio76221 radio;

    Radio76221TrackInfoOkListener(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
