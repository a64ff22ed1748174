/*
 * Click listener for Radio76212 that clears showingTrackInfo on any button, whatever its index.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
    final Radio76212 radio;

    ResetLoadingOnClick(Radio76212 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
