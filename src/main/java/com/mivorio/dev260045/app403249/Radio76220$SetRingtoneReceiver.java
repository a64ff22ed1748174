/*
 * Holds the Radio76220 activity given at construction and receives the ringtone service's
 * RINGTONE_SET and ERROR broadcasts. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76220$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio76220 radio;
    
   public Radio76220$SetRingtoneReceiver(Radio76220 radio) {
      this.radio = radio;
   }
    
   @Override
   public void onReceive (Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
      } 
   }
}
