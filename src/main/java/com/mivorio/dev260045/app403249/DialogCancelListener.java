/*
 * Clears Radio76209's track-info flag when its dialog is cancelled; DialogOkListener clears the
 * same flag on OK.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio76209 owner;

    DialogCancelListener(Radio76209 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
