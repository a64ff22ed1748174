package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any dialog button click; the button index is ignored.
 */
final class Radio76217ResetOnClick implements DialogInterface.OnClickListener {
    final Radio76217 radio;

    Radio76217ResetOnClick(Radio76217 radio76217) {
        this.radio = radio76217;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
