package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Closes Radio76227's progress dialog when an asset could not be opened for its tags.
 */
final class LoadErrorRunnable implements Runnable {
    final Radio76227 owner;
    final AudioItem item;

    LoadErrorRunnable(Radio76227 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
