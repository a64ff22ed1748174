package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * Clears Radio76227's track-info flag when the dialog is cancelled.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio76227 owner;

    InfoCancelListener(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
