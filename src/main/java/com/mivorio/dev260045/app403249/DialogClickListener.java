/*
 * Clears the track-info showing flag when any dialog button is clicked, whichever button it was.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio76225 radio;

    DialogClickListener(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
