package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Closes the progress dialog when an asset could not be opened for its tags.
 */
final class ResolveErrorRunnable implements Runnable {
    final Radio76221 radio;
    final AudioItem item;

    ResolveErrorRunnable(Radio76221 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
