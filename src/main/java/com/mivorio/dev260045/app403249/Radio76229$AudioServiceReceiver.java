/*
 * Turns broadcasts from the audio service into control and title updates on the owning Radio76229
 * activity, which registers this receiver in onStart and unregisters it in onStop. Every action is
 * dropped unless the activity's playlist is the one the service is playing. STATE_CHANGED maps the
 * state extra to button, blink, seek bar and title changes and then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and ERROR
 * replace the title. The receiver reads and writes the activity's package-private fields directly
 * instead of going through a callback interface.
 */
package com.mivorio.dev260045.app403249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio76229$AudioServiceReceiver extends BroadcastReceiver {
    final Radio76229 mActivity;

    /**
     * Keeps the activity that every broadcast is applied to.
     */
    public Radio76229$AudioServiceReceiver(Radio76229 a) { mActivity = a; }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The gate covers all actions, including ERROR, so nothing is shown while there is no
        // bound service or the service plays a different playlist.
        if (mActivity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                // The extra must be the exact name of a PlaybackState constant: a missing extra
                // makes valueOf throw NullPointerException, and an unknown name makes it throw
                // IllegalArgumentException.
                String playerState = intent.getStringExtra(
                        "com.mivorio.dev260045.app403249.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(playerState)) {
                    // Preparing shows the pause button, because the gate above already proved this
                    // is the service's playlist, and it starts the new track's display at 0:00
                    // with a steady time view.
                    case Preparing:
                        if (mActivity.mAudioService != null) {
                            mActivity.setTrackTitle(mActivity.mAudioService.getNowPlayingText());
                        }
                        mActivity.updatePlayPauseButtons(true);
                        mActivity.stopBlinking();
                        if (mActivity.mSeekBar != null) { mActivity.mSeekBar.setProgress(0); }
                        mActivity.setTimeText("0:00");
                        break;

                    // Stopped returns the seek bar and time to zero and shows the play button.
                    case Stopped:
                        mActivity.resetPosition();
                        mActivity.updatePlayPauseButtons(false);
                        mActivity.stopBlinking();

                        // The title is blanked only when it currently shows real text; a null
                        // status or the no_track string is left unchanged.
                        if (!(mActivity.mStatusText == null ||
                                mActivity.mStatusText.equals(mActivity.getString(R.string.no_track)))) {
                            mActivity.setTrackTitle("");
                        }
                        break;

                    // updateNowPlaying refreshes the title only if the title view was dropped,
                    // sets the time from the service position and schedules the one-second
                    // position updater.
                    case Playing:
                        Radio76229.isSeekable();
                        Radio76229.isStreamPlayer();
                        mActivity.updateNowPlaying();

                        mActivity.updatePlayPauseButtons(true);
                        mActivity.stopBlinking();
                        break;

                    // On pause the repeating task toggles the time view so the display blinks
                    // until another state stops it.
                    case Paused:
                        mActivity.updatePlayPauseButtons(false);
                        mActivity.startBlinking();
                        break;

                    default:
                        break;
                }

                // After any state change the list rows are redrawn so that they reflect the new
                // player state.
                BaseAdapter adapter = (BaseAdapter) mActivity.getListAdapter();
                if (adapter != null) { adapter.notifyDataSetChanged(); }
            } else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when it is missing, and the same value drives
                // both the seek bar progress and the formatted time.
                if (mActivity.mSeekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    mActivity.mSeekBar.setProgress(seekPosition);
                    mActivity.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    Radio76229.isStreamPlayer();
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                    mActivity.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio76229.showsNowPlayingText();
                String statusText = intent.getStringExtra(
                        "com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A non-empty text is
                // blanked when the service is stopped and the title shows something else. For
                // example, with the state Stopped, a title of "Song A" and an incoming "Song B",
                // the title becomes "".
                if (statusText != null && statusText.length() != 0) {
                    if (mActivity.mAudioService != null
                            && mActivity.mAudioService.getState() == PlaybackState.Stopped
                            && mActivity.mStatusText != null
                            && !mActivity.mStatusText.equals(mActivity.getString(R.string.no_track))) {
                        statusText = "";
                    }
                } else {
                    statusText = mActivity.getString(R.string.no_track);
                }
                mActivity.setTrackTitle(statusText);
            } else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                // An error without a message leaves the current title as it is.
                String statusText = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                if (statusText != null) {  mActivity.setTrackTitle(statusText); }
            }
        }
    }
}
