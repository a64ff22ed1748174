/*
 * Closes dialog 3 and then shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class ShowTrackErrorRunnable2 implements Runnable {
    final Radio76225 radio;

    ShowTrackErrorRunnable2(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
