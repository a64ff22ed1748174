package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Removes loading dialog 3 and then shows the track-info error as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
final class Radio76217TrackInfoErrorToast implements Runnable {
    final Radio76217 radio;

    Radio76217TrackInfoErrorToast(Radio76217 radio76217) {
        this.radio = radio76217;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
