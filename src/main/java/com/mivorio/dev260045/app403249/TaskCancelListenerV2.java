package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class TaskCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Radio76226 radio;

    TaskCancelListenerV2(Radio76226 radio) {
        this.radio = radio;
    }

    /**
     * Ignored when infoTask is null. Otherwise the task is cancelled with true, released, the
     * pending item dropped and dialog 3 removed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio76226.clearInfoTask(radio);
            Radio76226.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }
}
