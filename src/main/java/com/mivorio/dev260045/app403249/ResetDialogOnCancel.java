/*
 * Cancel listener that clears Radio76222.showingTrackInfo, the flag set just before dialog 2 is
 * shown.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class ResetDialogOnCancel implements DialogInterface.OnCancelListener {
    final Radio76222 radio;

    ResetDialogOnCancel(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
