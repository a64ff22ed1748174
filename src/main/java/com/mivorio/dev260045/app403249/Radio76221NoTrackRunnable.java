package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Closes the progress dialog when there was no item to show.
 */
final class Radio76221NoTrackRunnable implements Runnable {
    final Radio76221 radio;

    Radio76221NoTrackRunnable(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
