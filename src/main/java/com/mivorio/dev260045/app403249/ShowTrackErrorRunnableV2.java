/*
 * Dismisses dialog 3 first, then shows a long toast with the unable-to-get-track-info message.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class ShowTrackErrorRunnableV2 implements Runnable {
    final Radio76226 radio;

    ShowTrackErrorRunnableV2(Radio76226 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
