package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any dialog button click; the button index is ignored.
 */
final class Radio76218ResetOnClick implements DialogInterface.OnClickListener {
    final Radio76218 radio;

    Radio76218ResetOnClick(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
