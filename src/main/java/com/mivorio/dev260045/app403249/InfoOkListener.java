package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears Radio76227's track-info flag when the dialog's OK is pressed.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
    final Radio76227 owner;

    InfoOkListener(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
