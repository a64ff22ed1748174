/*
 * Turns broadcasts from the audio service into updates of the activity's controls, reading and
 * writing its package-visible fields directly (seekBar, timeUpdater, timeCurrentView, statusText,
 * audioService). Every action is ignored unless the activity's playlist is the one the service
 * holds, so broadcasts about another playlist never touch this screen. A state change sets the
 * title, play and pause buttons, seek bar and elapsed time, then asks the list adapter to redraw
 * its rows. Position, now-playing text and error broadcasts each update one part of the display.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives radio-related broadcasts from the embedded audio player.
 */
public class Radio76216$AudioServiceReceiver extends BroadcastReceiver {
    /** Stores reference to the enclosing activity. */
    final Radio76216 activity;

    /** Constructs a receiver that is associated with the given activity. */
    public Radio76216$AudioServiceReceiver(final Radio76216 activity) {
        super();
        // The activity registers this receiver in onStart and unregisters it in onStop, so the
        // reference is only used while the activity is started.
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The action is one of the five registered in onStart; TRACK_CHANGED is accepted but
        // changes nothing.
        String action = intent.getAction();
        // The check runs on every broadcast rather than once at registration, because the
        // service's playlist can be replaced while the receiver stays registered.
        if (activity.isPlayingPlaylist()) {
	        if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
	            String state = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
	            intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
	            // Enum.valueOf throws IllegalArgumentException for an unknown name and
	            // NullPointerException when the STATE extra is absent, so the sender must include
	            // a valid PlaybackState name.
	            switch (PlaybackState.valueOf(state)) {
	                case Preparing:
		            	if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
		            	}
		                // The pause button appears only if this playlist is also the service's
		                // playlist, which the check above already ensured.
		                activity.updatePlayButtons(true);
	               		if (activity.timeUpdater != null) {
	               			if (activity.timeCurrentView != null) {
	               				// Paused starts this repeating task; Preparing, Playing and
	               				// Stopped stop it and set the time view visible, so the elapsed
	               				// time is shown again whatever the task left behind.
	               				activity.timeUpdater.stop();
	               				activity.timeCurrentView.setVisibility(View.VISIBLE);
	               			}
	               		}
	               		
	           			// seekBar is cleared in onStop, so it can be null for a broadcast that
	           			// arrives before the views are looked up again.
	           			if (activity.seekBar != null) {
		           			activity.seekBar.setProgress(0);
	           			}
	               		
	           			activity.setTimeText("0:00");
	                	break;
	                	
	                case Playing:
	                	activity.updateNowPlaying();
	                    activity.updatePlayButtons(true);

	               		if (activity.timeUpdater != null) {
	               			if (activity.timeCurrentView != null) {
	               				activity.timeUpdater.stop();
	               				activity.timeCurrentView.setVisibility(View.VISIBLE);
	               			}
	               		}
	                    break;

	                case Stopped:
	        			// Only Stopped looks the seek bar up again, so the reset to zero still
	        			// happens after onStop cleared the reference.
	        			if (activity.seekBar == null) {
	        				activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	        			}

	        			if (activity.seekBar != null) {
	        				activity.seekBar.setProgress(0);
	        			}
	        			activity.setTimeText("0:00");

	        			activity.updatePlayButtons(false);

	        			if (activity.timeUpdater != null) {
	               			if (activity.timeCurrentView != null) {
	               				activity.timeUpdater.stop();
	               				activity.timeCurrentView.setVisibility(View.VISIBLE);
	               			}
	        			}
	        			
	        			// The title is cleared only when it holds something other than the
	        			// no_track text, so that placeholder stays on screen after a stop.
	        			if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
		                	activity.setTrackTitle("");
	        			}
	        			break;

	                case Paused:
	                    activity.updatePlayButtons(false);
	                    if (activity.timeUpdater != null) {
		               		// The task keeps running until a later Preparing, Playing or Stopped
		               		// broadcast stops it.
		               		activity.timeUpdater.start();
		               	}
	                    break;

	                default:
	                    break;
	            }

	            // Update any visible row views, which may display playback state.
	            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// Runs for every state, including ones the switch ignores, so rows can reflect the
				// new playback state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
	        } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (activity.seekBar != null) {
		            // A missing extra gives 0; the same value drives both the seek bar progress
		            // and the formatted time text.
		            int seekPos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
		            
		            activity.seekBar.setProgress(seekPos);
		            
		            activity.setTimeText(TimeFormat.format(seekPos));
	        	}
	        	else {
		            int seekPos = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
		            // Without a seek bar only the time text changes.
		            activity.setTimeText(TimeFormat.format(seekPos));
	        	}
	        } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String text = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
	        	// Null or empty text becomes the no_track placeholder; non-empty text is replaced
	        	// by an empty title only when the service is stopped and the current title is not
	        	// already that placeholder.
	        	if ((text == null) || (text.length() == 0)) {
	        		// Transitional states during playback.
	        		text = activity.getString(R.string.no_track);
	        	} else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
	        		// Playback has stopped, so clear the status text.
	        		text = "";
	        	}
	        	activity.setTrackTitle(text);
	        } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
	        	// Nothing to do when the track changes.
	        }
	        else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
	        	String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
	        	// A broadcast without a message leaves the current title unchanged.
	        	if (errorMessage != null) {
	        		activity.setTrackTitle(errorMessage);
	        	}
	        }
        }
	}
}
