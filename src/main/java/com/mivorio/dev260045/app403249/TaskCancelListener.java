package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio76225 radio;

    TaskCancelListener(Radio76225 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing when no info task exists. Otherwise it cancels the task with true, releases it,
     * drops the pending item and closes dialog 3.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            radio.infoLoadTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
