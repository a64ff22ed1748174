/*
 * When its dialog is cancelled, cancels the running track-info task, allowing interruption, then
 * clears the task, its item and dialog 3. If no task exists, nothing changes.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener {
   final Radio76229 activity;

   CancelTaskListenerB(Radio76229 radio) {
      activity = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (activity.mTrackInfoTask != null) {
         activity.mTrackInfoTask.cancel(true);
         activity.mTrackInfoTask = null;
         activity.mTrackInfoItem = null;
         activity.removeDialog(3);
      }
   }
}
