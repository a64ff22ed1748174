/*
 * Turns player broadcasts into screen updates on the Radio76231 that creates it; the activity
 * registers it in onStart for five actions and unregisters it in onStop. Every update runs only
 * while the activity's playlist is the one the player holds, so broadcasts about another playlist
 * leave this screen untouched. State changes set the seek bar, time text, play/pause buttons,
 * blinking and title, then redraw the list. Position, now-playing-text and error broadcasts each
 * update one part of the screen.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio76231$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio76231 activity;

	public Radio76231$AudioServiceReceiver(Radio76231 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

    	String action = intent.getAction();

    	// isPlaylistActive needs the bound service and a playlist the service reports as the same,
    	// so until the activity is bound every broadcast is ignored.
    	if (activity.isPlaylistActive())
    	{
	    	if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action))
	    	{
	    		String stringExtra = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");

	    		intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);

	    		// Enum valueOf throws on a missing or unknown name, so the sender must put a
	    		// PlaybackState constant name in the STATE extra.
	    		PlaybackState playbackState = PlaybackState.valueOf(stringExtra);
	    		switch (playbackState) {
	    		case Stopped:
	    		{
	    			// onStop drops the seek bar reference, so it is looked up again here before
	    			// being reset.
	    			if (activity.seekBar == null) {
	    				activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	    			}
	    			if (activity.seekBar != null) {
	    				activity.seekBar.setProgress(0);
	    			}
	    			activity.setTimeText("0:00");
	    			activity.updatePlayPauseButtons(false);
	    			activity.stopTimeBlinking();
	        		// On stop the title is blanked, unless it already shows the no_track text,
	        		// which is kept.
	        		if (activity.statusText != null) {
	            		if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
	            			activity.setTrackTitle("");
	            		}
	        		}
	    			break;
	    		}
	    		case Playing:
	    		{
	    			activity.updateNowPlaying();
	    			activity.updatePlayPauseButtons(true);
	    			activity.stopTimeBlinking();
	    			break;
	    		}
	    		case Preparing:
	    		{

	        		if (activity.audioService != null) {
	        			activity.setTrackTitle(activity.audioService.getNowPlayingText());
	        		}

	    			activity.updatePlayPauseButtons(true);
	    			activity.stopTimeBlinking();
	    			if (activity.seekBar != null) {
	    				activity.seekBar.setProgress(0);
	    			}
	    			activity.setTimeText("0:00");
	    			break;
	    		}
	    		case Paused:
	    		{
	    			activity.updatePlayPauseButtons(false);
	    			// Paused starts the repeating timer that blinks the time text; the other three
	    			// states call stopTimeBlinking instead.
	    			if (activity.progressTimer != null) {
	    				activity.progressTimer.start();
	    			}
	    			break;
	    		}
	    		default:
	    			break;
	    		}
	    		// The rows are redrawn after any state change so the list follows the player's new
	    		// state.
	    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    	}
	    	else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action))
	    	{
	    		if (activity.seekBar != null) {
			    	int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
			    	activity.seekBar.setProgress(seekPosition);
			    	activity.setTimeText(TimeFormat.format(seekPosition));
	    		} else {
			    	int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
			    	activity.setTimeText(TimeFormat.format(seekPosition));
	    		}
	    	}
	    	else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	    	{
	    		String stringExtra = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
	    		// A missing or empty text shows no_track. A real text becomes an empty title when
	    		// the player is stopped and the screen does not already show no_track.
	    		if (stringExtra == null || stringExtra.length() == 0) {
	    			stringExtra = activity.getString(R.string.no_track);
	    		} else if (activity.audioService != null) {
	    			PlaybackState playbackState = activity.audioService.getState();
	    			if (playbackState == PlaybackState.Stopped) {
	            		if (activity.statusText != null) {
	                		if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
	                			stringExtra = "";
	                		}
	            		}
	            	}
	    		}
	    		activity.setTrackTitle(stringExtra);
	    	}
	    	else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action))
	    	{
	    	}
	    	else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action))
	    	{
	    		String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
	    		if (errorMessage != null) {
	    			activity.setTrackTitle(errorMessage);
	    		}
	    	}
    	}
	}
}
