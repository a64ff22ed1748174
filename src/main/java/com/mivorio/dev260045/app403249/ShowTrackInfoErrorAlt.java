/*
 * Removes dialog 3 and shows a long toast that track info is unavailable. Dialog and toast calls
 * need the UI thread.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class ShowTrackInfoErrorAlt implements Runnable {
    final Radio76216 radio;

    ShowTrackInfoErrorAlt(Radio76216 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
