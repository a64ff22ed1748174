/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast of duration 1, the
 * value of Toast.LENGTH_LONG.
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Radio76222 radio;

    TrackInfoErrorToast(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
