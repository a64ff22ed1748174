/*
 * Turns the audio service's broadcasts into screen updates on the Radio76227 activity it holds.
 * Every action is ignored unless the activity's playlist is the one loaded in the service, so a
 * service busy with another playlist never touches this screen. State changes drive the play/pause
 * buttons, progress timer, seek bar and title, then redraw the list; position, now-playing text
 * and error broadcasts update only the time or the title.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio76227$AudioServiceReceiver extends BroadcastReceiver {
	final Radio76227 activity;

    public Radio76227$AudioServiceReceiver(Radio76227 activity1) {
        super();
        activity = activity1;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		final String action=intent.getAction();
		// isPlayingPlaylist requires both a bound service and a service playlist that isSame as
		// the activity's playlist.
		final boolean actionAnnounced=activity.isPlayingPlaylist();
		if (actionAnnounced) {
			if("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)){
				final String state = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
				// valueOf needs the STATE extra to name a PlaybackState constant exactly; a
				// missing extra or an unknown name throws.
				switch (PlaybackState.valueOf(state)) {
					case Preparing:
						if(activity.audioService!=null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();
						if(activity.seekBar!=null){
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTimer();
						// While stopped the title is blanked, but a title already showing the
						// no-track string is left as it is.
						if (activity.statusText!=null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused starts the repeating progress timer, while Preparing, Stopped and
						// Playing stop it; stopProgressTimer also leaves the time text visible.
						activity.startProgressTimer();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so each row can reflect the new
				// playback state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}else if("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)){
				if(activity.seekBar!=null){
					final int position=intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					final String text=TimeFormat.format(position);
					activity.setTimeText(text);
				}else {
					final int position=intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
					final String text=TimeFormat.format(position);
					activity.setTimeText(text);
				}
			}else if("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
				String text=intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string; otherwise, while the service is
				// stopped and the title is not already that string, the new text is replaced by an
				// empty title.
				if(text==null || text.length()==0) {
					text=activity.getString(R.string.no_track);
				} else if (activity.audioService!=null && activity.audioService.getState()== PlaybackState.Stopped
						&& activity.statusText!=null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text="";
				}
				activity.setTrackTitle(text);
			}else if("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)){
			}else if("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)){
				final String text=intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title unchanged.
				if(text!=null) activity.setTrackTitle(text);
			}
		}
	}
}
