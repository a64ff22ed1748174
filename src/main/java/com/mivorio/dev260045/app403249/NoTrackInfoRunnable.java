package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Closes the progress dialog when there was no item to show track info for.
 */
final class NoTrackInfoRunnable implements Runnable {
    final Radio76210 owner;

    NoTrackInfoRunnable(Radio76210 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
