package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Removes loading dialog 3 and then shows the track-info error as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
final class Radio76218TrackInfoErrorToast implements Runnable {
    final Radio76218 radio;

    Radio76218TrackInfoErrorToast(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
