package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears the track-info flag when the dialog's OK is pressed.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
    final Radio76209 owner;

    DialogOkListener(Radio76209 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
