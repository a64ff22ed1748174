/*
 * Click listener that clears Radio76222.showingTrackInfo for any button, since its which argument
 * is ignored.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class ResetDialogOnClick implements DialogInterface.OnClickListener {
    final Radio76222 radio;

    ResetDialogOnClick(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
