/*
 * Any button click on the dialog sets the activity's track-info showing flag back to false,
 * ignoring which button.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DialogClickListenerV2 implements DialogInterface.OnClickListener {
    final Radio76226 radio;

    DialogClickListenerV2(Radio76226 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
