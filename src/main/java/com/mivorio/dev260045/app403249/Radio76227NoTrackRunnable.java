package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Closes Radio76227's progress dialog when there was no item to show.
 */
final class Radio76227NoTrackRunnable implements Runnable {
    final Radio76227 owner;

    Radio76227NoTrackRunnable(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
}
