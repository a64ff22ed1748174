/*
 * When its dialog is cancelled, cancels the running load task, allowing interruption, then clears
 * the task, the pending item and dialog 3. With no task it does nothing.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
   final Radio76228 activity;

   CancelTaskListener2(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (activity.loadTask != null) {
         activity.loadTask.cancel(true);
         activity.loadTask = null;
         activity.pendingItem = null;
         activity.removeDialog(3);
      }
   }
}
