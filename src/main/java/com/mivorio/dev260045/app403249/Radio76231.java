/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives AudioService
 * through start-service intents while reading its state through a binding. onCreate either builds
 * the playlist from resource arrays or asks Radio76231_PlaylistManager to load or expand it.
 * onStart binds the player and registers three receivers; onStop saves, unbinds and unregisters.
 * The receivers call package members such as updateNowPlaying, setTrackTitle, syncPlayer and
 * refreshList, which share the playlist, audioService and cached view fields. Track info runs as
 * dialog 3 loading metadata in the background, then dialog 2 showing it.
 */
package com.mivorio.dev260045.app403249;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio76231 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sAutoStart = true;
	/**
	 * A single helper shared by all instances, used to resolve the action bar setup in onCreate.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	/**
	 * Looked up lazily by the receiver and cleared in onStop, so every use checks for null.
	 */
	SeekBar seekBar;
	AudioItem trackInfoItem;
	/**
	 * Background metadata load for the track info dialog; cancelled in onDestroy and cleared when
	 * its result is shown.
	 */
	Cancellable trackInfoTask;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private View trackInfoView;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * replays it, and it is carried across recreation in the saved state.
	 */
	private boolean refreshProgressPending;
	private boolean needRefreshAction;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	private Radio76231$AudioServiceReceiver audioServiceReceiver;
	private Radio76231$SetRingtoneReceiver ringtoneReceiver;
	private Radio76231$PlaylistManagerReceiver playlistManagerReceiver;
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
    private Toast toast = null;
    Playlist playlist;
    CacheStore playlistTask;
    boolean needsInitialLoad;

    AudioCacheService audioCacheService;
    /**
     * Added to every list position to get a playlist index; it is never assigned in this class, so
     * positions and indexes are equal.
     */
    private int listOffset;

    AudioService audioService;
    private boolean playlistExpandable;
    boolean serviceBound = false;
    boolean listenerRegistered = false;
    /**
     * Set just before bindService so onStart and playTrack do not bind twice; onStop unbinds when
     * either this or serviceBound is set.
     */
    private boolean bindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareVisible = false;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it is still -1.
     */
    int themeStyle = -1;

    /**
     * Created along with the activity, so runnables posted to it run on the thread that created
     * the activity.
     */
    private final Handler uiHandler = new Handler();
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

	/**
	 * Rotation of the default display, captured at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	boolean playlistReady;

	/**
	 * The same connection object goes to every bindService and unbindService call here, so the
	 * unbind in onStop matches whichever bind was made.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection5(this);

	private ServiceConnection audioCacheConnection = new CacheConnectionAlt(this);

	/**
	 * Started while the player is paused and stopped by stopTimeBlinking.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnableAlt2(this));
	/**
	 * The blink state BlinkRunnableAlt2 flips on each run: true shows the time view next.
	 */
	boolean shareEnabled;
    /**
     * Posted to the time view one second after updateNowPlaying finds the player playing;
     * onDestroy removes it.
     */
    Runnable updateTimeTask = new ProgressUpdaterAlt2(this);

    /**
     * Builds the share text for one item, wrapped in the listening_to string. With title "Song",
     * album "A", year "1999" and length "3:00" the inner text is "Song (A, 1999, 3:00)". With only
     * year and length it is "Song (1999, 3:00)". The URI is added after a space only when the item
     * asks for it. An item with no title falls back to its URI alone. An empty inner text, as for a
     * null item, is returned as "" without the wrapping.
     */
    private String buildListeningText(AudioItem item)
	{
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String length = item.getLength();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasLength = length != null && length.length() > 0;

				if (hasAlbum || hasYear || hasLength) {

					title += " (";

					if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
						if (hasLength) {
							title += ", " + length;
						}
					} else if (hasYear) {
						title += year;
						if (hasLength) {
							title += ", " + length;
						}
					} else if (hasLength) {
						title += length;
					}

					title += ")";

				}

				if (item.shareWithUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUrl();
				}

			} else {
				title = item.getUrl();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUrl();
				}
			}
		}

		return title.length() > 0 ? getString(R.string.listening_to, title) : title;
	}

    /**
     * Asks SetRingtoneService to install a playlist track as ringtone, notification or alarm sound
     * after checking, in this order: external storage mounted, a playlist present, the index
     * valid, the track not a live stream, and for ringtones a phone radio. Each failed check shows
     * a long toast instead. soundType must be one of the three RingtoneManager types, because
     * getSoundTypeName throws for any other value on the toast paths.
     */
    private void setItemAsSound(int listIndex, int soundType)
    {

		// first we make sure the SD card is available to write the file

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
	        if (playlist != null)
	        {
	        	AudioItem track = null;

	        	if (playlist.isValidIndex(listIndex)) {
	        		track = playlist.getItem(listIndex);
	        	}

		        if (track != null)
		        {

		        	if (track.getTrackType().isLiveStream()) {

						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG);
				        toast.show();

		        	} else if (hasTelephony() == false && soundType == RingtoneManager.TYPE_RINGTONE) {

						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
				        toast.show();

		        	} else {

			    		// The track, the playlist's audio folder and the sound type travel as
			    		// extras; the service does the work with the file.
			    		Intent setSoundIntent = new Intent(this, SetRingtoneService.class);
			    		setSoundIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", track);
			    		setSoundIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
			    		setSoundIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", soundType);

			    		startService(setSoundIntent);

			        }

		        }
		        else
		        {

					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
			        toast.show();

		        }
	        }
	        else
	        {

				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
		        toast.show();

	        }
		}
		else
		{

			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG);
	        toast.show();

		}

    }

	/**
	 * Applies the mode to the activity's playlist and separately to the player's playlist, which
	 * may be a different object, then stores the mode's name under PLAYLIST_MODE in the
	 * AudioActivity preferences. A null or empty message skips the toast; the options menu passes
	 * null, the shuffle button passes a message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message)
	{
        Playlist playlist = this.playlist;
        if (playlist != null) {
            playlist.setMode(playlistMode);
        }

        AudioService player = audioService;

        if (player != null) {
            playlist = player.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setMode(playlistMode);
        }

        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", android.content.Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
        	showToast(message);
        }
	}

	/**
	 * Same pattern as setPlaylistMode for repeat: the player gets the mode through its own setter,
	 * the activity's playlist directly, and the REPEAT_MODE preference records it. The repeat
	 * button in onClick cycles from that preference, so it has to be written on every change.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

		Playlist playlist = this.playlist;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", android.content.Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
        	showToast(message);
        }
	}

    /**
     * Shows pause and hides play only when playing is true and the player holds this screen's
     * playlist; in every other case play shows and pause hides. For example, a call with true
     * while the service plays another playlist still shows the play button. The buttons are looked
     * up lazily and skipped if the layout lacks them.
     */
    void updatePlayPauseButtons(boolean playing)
    {

		boolean isPlaylistActive;

		isPlaylistActive = playing && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
        	if (isPlaylistActive) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isPlaylistActive) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * True for any non-null URI other than the one recorded in lastBadHtml; onPrepareDialog uses
	 * it to choose between fetching a live stream's metadata and showing an empty result at once.
	 */
	boolean hasNewHtml(String artUri) {
		return (artUri != null && !artUri.equals(lastBadHtml));
	}

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured only while that dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Saved and restored under the LastBad7Html key; a stream URI equal to it skips the metadata
	 * fetch.
	 */
	volatile String lastBadHtml;
	/**
	 * onPrepareDialog fills dialog 2 only while this is true.
	 */
	boolean showingTrackInfo;

	/**
	 * Selects the track in the activity's playlist, hands that playlist to the player and starts
	 * its play action with the index in TRACK_INDEX. The item is read from the list adapter, so an
	 * adapter must be set and the index must be in its range. Clearing trackTitleView makes the
	 * next updateNowPlaying set the title from the player again. When not yet bound, the same
	 * intent is used to bind; otherwise the screen updates right away.
	 */
	void playTrack(int listIndex)
    {
		if (playlist != null) {
			playlist.setCurrentTrack(listIndex);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(listIndex);
		if (audioItem != null)
		{
	    	if (audioService != null)
	    	{
	    		audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setResumeIfPaused(false);

				Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				service.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", listIndex);

				startService(service);

				trackTitleView = null;

				if (!serviceBound) {
				    bindRequested = true;
					bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}

	    	}
		}
    }

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
	 * to the row and pixel offset that savePlaybackState stored. On a fresh launch it may start
	 * playback once: when both the playlist and the service exist, track 0 plays if the service
	 * reports isIdle, or if it reports isStopped and holds another playlist. needsInitialLoad
	 * stays set until both exist, so a later call can still start playback.
	 */
	void refreshList(ListView listView) {

		if (listView != null) {

			if (getListAdapter() == null)
			{

		   		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76231));

			}
			else
			{

				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}

			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

        	if (needsInitialLoad) {
                if (playlist != null && audioService != null) {
                    boolean activePlaylist = playlist.isSame(audioService.getPlaylist());
                    boolean playerIsPlaying = audioService.isIdle();
                    boolean playerMightBeGettingReady = audioService.isStopped();
                	if (playerIsPlaying || (playerMightBeGettingReady && !activePlaylist)) {
                        playTrack(0);
                    }
            		needsInitialLoad = false;
                }
        	}

		}

	}

	/**
	 * Entry point for the metadata results: forgets the running task and item, then posts
	 * PlayTrackRunnable5 so the display work runs on the handler's thread.
	 */
	void showTrackInfo(final AudioItem track, LoadResult result)
	{

		trackInfoTask = null;
		trackInfoItem = null;

		if (uiHandler != null) {
			Runnable runnable = new PlayTrackRunnable5(this, track, result);
			uiHandler.post(runnable);
		}

	}

	/**
	 * Fills the track info fields from a metadata result. For a result other than the empty one, a
	 * non-empty song title is appended after a blank line, e.g. item "Station" and song "Tune"
	 * give "Station", two line separators, then "Tune". The stream text lists online when the
	 * status is non-zero, then the current and unique listeners, peak, maximum and bitrate.
	 * Artist, album and year are always cleared, so onPrepareDialog hides those sections.
	 */
	void applyTrackInfo(AudioItem item, LoadResult result)
	{
		// != compares references, so only the very object returned by LoadResult.empty() counts as
		// empty here.
		if (result != null && result != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the toast already on screen
	 * rather than queuing another one.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
    		if (toast == null) {
    	        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
			    toast.setText(message);
				toast.show();
	        }
		}
	}

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
    	String soundTypeName;
        switch (soundType)
        {
	        case RingtoneManager.TYPE_RINGTONE:
	        {
	        	soundTypeName = getString(R.string.ringtone);
	        	break;
	        }
	        case RingtoneManager.TYPE_NOTIFICATION:
	        {
	        	soundTypeName = getString(R.string.notification_sound);
	        	break;
	        }
	        case RingtoneManager.TYPE_ALARM:
	        {
	        	soundTypeName = getString(R.string.alarm_sound);
	        	break;
	        }
	        default: throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

	void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
        if (currentTimeView != null) {
        	currentTimeView.setText(timeText);
        }
	}

	String statusText;

	/**
	 * statusText is stored even when the view is missing, because the receiver compares it with
	 * no_track and onSaveInstanceState saves it.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Registers a playlist built with this screen's path, mode and repeat OFF as the manager's
	 * current playlist, then starts the manager's EXPAND action with the resource arrays of track
	 * files, titles, descriptions and types, the JSON file name and a request to save afterwards.
	 * PlaylistManagerReceiver hides the progress shown here when it gets PLAYLIST_EXPANDED or an
	 * ERROR with ERROR_EXPANDING.
	 */
	final void expandPlaylist() {

		Intent i = new Intent("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio76231_PlaylistManager.class);

		PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);

		Playlist playlist = playlistBuilder
		.setPath("Radio76231/radio_playlist_403249_260045_76231")
		.setLoadMode(LoadMode.AUTOMATIC)
		.setMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(getClass().getName())
		.build();

		if (playlist != null) {

			Radio76231_PlaylistManager.setCurrentPlaylist(playlist);

			i.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76231_track_files);
			i.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76231_track_titles);
			i.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76231_track_descriptions);
			i.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76231_track_types);
			i.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76231_playlist.json");
			i.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(i);

			showRefreshProgress();

		} else {

			// Without a built playlist nothing is expanded, and the list is redrawn with the
			// playlist the activity already has.
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
	        toast.show();

			refreshList(getListView());

	    }

	}

	/**
	 * Prefers the activity's playlist, then the player's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset so refreshList can restore the same scroll.
	 * E.g. row 5 scrolled 20 pixels past the top saves listIndex 5 and listTop -20; with no child
	 * views the offset is 0. With a playlist, its player state and current track are stored too.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
	    View firstShownElement = getListView().getChildAt(0);
	    int top = firstShownElement == null ? 0 : firstShownElement.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrack());
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play hands the playlist to the player and starts it at the
	 * playlist's current track, or at 0 without a playlist. Pause and stop only send their action.
	 * Previous and next go through the player when it holds this playlist; otherwise they only
	 * move the selection in the local playlist and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null)
		{
			int viewId = v.getId();

			if (viewId == R.id.play)
			{
				if (audioService != null) {
					audioService.setPlaylist(playlist);

					audioService.refresh();

					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
					serviceIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);

					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.prev)
			{
				boolean isPlaylistActive = isPlaylistActive();
				if (isPlaylistActive) {
					// isPlaylistActive returning true means audioService is non-null here.
					Intent serviceIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				boolean isPlaylistActive = isPlaylistActive();
				if (isPlaylistActive) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// The shuffle box toggles between the two modes, reading the current one through
				// getPlaylistMode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, starting from the
				// stored preference, so an unset preference moves to ONE_TRACK. valueOf throws if
				// the stored string is not a RepeatMode name.
				SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", android.content.Context.MODE_PRIVATE);
				RepeatMode repeatMode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Context menu items carry the row position as item id and the action as group id; position
	 * plus listOffset gives the playlist index. Groups 1 to 3 install sounds only when the
	 * matching flag is set, 4 shares the track text, 6 opens the track info progress dialog, and
	 * 11 to 19 download, cancel, play, pause, stop, reset the saved position or delete the cached
	 * file. A handled group returns true even when its guard skipped the work; item id -1 or an
	 * unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = false;

		int listIndex = item.getItemId();
		if (listIndex != -1)
		{
			listIndex += listOffset;

			switch (item.getGroupId())
			{
			case 1:
				if (ringtoneAllowed)
				{
					setItemAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
            	handled = true;
				break;
			case 2: 
				if (notificationAllowed)
				{
					setItemAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
            	handled = true;
				break;
			case 3: 
				if (alarmAllowed)
				{
					setItemAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				}
            	handled = true;
				break;
			case 4: 
				if (shareAllowed)
				{
					Intent i = null;

					if (playlist != null) {

						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {

			        		String trackInfo = buildListeningText(audioItem);

			        		// An empty share text, as for an item with neither title nor URL,
			        		// falls back to "listening to" the app name.
			        		if (trackInfo.length() == 0) {
			        			trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
			        		}

			        		i = new Intent(Intent.ACTION_SEND);
			        		i.setType("text/plain");
			        		i.putExtra(Intent.EXTRA_TEXT, trackInfo);

						} else {

							Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					        toast.show();

						}

					} else {

						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				        toast.show();

					}

					if (i != null) {
						startActivity(i);
					}
				}
            	handled = true;
				break;
			case 11:

				if (playlist != null) {

					AudioItem audioItem = playlist.getItem(listIndex);
					// Only downloadable, non-live items are fetched. A bound cache service
					// downloads directly; otherwise the DOWNLOAD action starts the service with
					// the URI.
					if (audioItem != null && audioItem.isDownloadable()) {

						if (audioItem.getTrackType().isLiveStream() == false) {

							if (audioCacheService != null) {

								// Both paths of this group pass true, where group 12 passes false
								// in both.
								audioCacheService.download(audioItem.getUrl(), false, true);

							} else {

								Intent i = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								i.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
								i.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);

								startService(i);

							}

						}

					}

				}

            	handled = true;

				break;
			case 12:

				if (playlist != null) {

					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isDownloadable()) {

						if (audioItem.getTrackType().isLiveStream() == false) {

							if (audioCacheService != null) {

								audioCacheService.download(audioItem.getUrl(), false, false);

							} else {

								Intent i = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								i.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
								i.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);

								startService(i);

							}

						}

					}

				}

            	handled = true;

				break;
			case 13:
				// Cancelling needs the bound cache service; without it the request is dropped.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}

            	handled = true;

				break;
			case 14:
				{

					playTrack(listIndex);

	            	handled = true;

				}

				break;
			case 15:
				{

					playTrack(listIndex);

	            	handled = true;

				}

				break;
			case 16:

				if (audioService != null && playlist != null) {
					// Pause acts only when the row is the current track of the playlist the player
					// holds; group 17 applies the same rule to stop.
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(listIndex))
					{
						audioService.refresh();
						audioService.setResumeIfPaused(false);

						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);

					}
				}

            	handled = true;

				break;
			case 17:
				
				if (audioService != null && playlist != null) {

					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(listIndex))
					{

						audioService.refresh();
						audioService.setResumeIfPaused(false);

						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);

					}
				}

            	handled = true;

				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean wasPlaying = false;
					// For the player's current row the resume position is cleared too; the stored
					// position under the track key is set to 0 whenever the cache service is
					// bound. The rows are redrawn only if one of these happened.
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(listIndex))
					{
						audioService.refresh();
						audioService.setResumeIfPaused(false);
						wasPlaying = true;
					}
					boolean changedPlaylist = false;
					if (wasPlaying) {
						audioService.clearResumePosition();
						if (audioCacheService != null) {
    						audioCacheService.putInt(playlist.getTrackKey(listIndex), 0);
						}
						changedPlaylist = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getTrackKey(listIndex), 0);
						changedPlaylist = true;
					}
					if (changedPlaylist) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
		            	}
					}
				}

            	handled = true;

				break;
			case 19:

				if (playlist != null) {

					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {

						if (audioCacheService != null) {

							audioCacheService.deleteCachedFile(audioItem.getUrl());

						} else {

							Intent i = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

							i.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());

							startService(i);

						}

					}

				}

            	handled = true;

				break;
			case 6: 
				{
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(listIndex);
						if (playlistItem != null)
						{

							playlistItem.getTrackType().isLiveStream();

							// Stored so onPrepareDialog for dialog 3 knows which track to load;
							// showing the dialog starts the load.
							trackInfoItem = playlistItem;

							showDialog(3);
						}
					}
				}
            	handled = true;
				break;
			default:
            	handled = super.onContextItemSelected(item);
				break;
			}
		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	/**
	 * Builds the screen, then prepares the playlist in one of three ways. When the playlist
	 * manager is idle, an expandable playlist is requested through loadPlaylist, and any other
	 * playlist is built synchronously from the resource arrays and shown. When the manager is
	 * busy, only the expandable flags and the refresh progress are set, and the playlist comes
	 * later through the manager's broadcasts. Saved state restores the track info fields, title
	 * and refresh flags first, because the later steps read them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
	    		TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
		    	if (trackTitleView != null) {
		    		// parseColor throws IllegalArgumentException on a malformed string; the color
		    		// is then left as it was.
		    		try {
		    			trackTitleView.setTextColor(Color.parseColor("#bebebe"));
		    		}
		    		catch (IllegalArgumentException e) {
		    		}
		    	}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Resolved only when this instance has no theme yet.
        if (themeStyle == -1) {
        	themeStyle = ActionBarHelper.getThemeId(this);
        }

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{

			ActionBarHelper.setup(actionBar, false, sThemeHelper.resolve(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, themeStyle);

		}

		ListView listView = getListView();
		registerForContextMenu(listView);

	    backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
		    ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76231_background_image);
	    }

	    View backgroundFrosting = findViewById(R.id.background_frosting);
	    if (backgroundFrosting != null) {
	    	// A half-transparent dark grey layer drawn over the background image.
	    	backgroundFrosting.setBackgroundColor(0x7F333333);
	    }

	    boolean setInitialTitle = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
    		String message = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved GettingTrackInfo item means a track info load was under way.
			setInitialTitle = trackInfoItem != null ? true : setInitialTitle;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		// Only a fresh launch may start playback automatically in refreshList.
		needsInitialLoad = savedInstanceState == null;

	    if (Radio76231_PlaylistManager.isLoadingOrExpanding(this) == false)
	    {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Radio76231_track_types, R.array.Radio76231_track_files);
	    	if (playlistExpandable)
	    	{
	    		needRefreshAction = true;

	    	    boolean forceDownload = false;
	    		// When no track info is showing or pending, the load passes one day as the maximum
	    		// age; otherwise it passes 0.
	    		boolean showingOrGettingTrackInfo = showingTrackInfo || setInitialTitle;
	    		if (!showingOrGettingTrackInfo) {
	    			forceDownload = true;
	    		}
	    		loadPlaylist(forceDownload ? DateUtils.DAY_IN_MILLIS : 0);
	    	}
	    	else
	    	{
	    		playlist = new PlaylistBuilder(this)
	    		.setPath("Radio76231/radio_playlist_403249_260045_76231")
	    		.setTracks(this, R.array.Radio76231_track_files, R.array.Radio76231_track_titles, R.array.Radio76231_track_descriptions, R.array.Radio76231_track_types)
	    		.setLoadMode(LoadMode.AUTOMATIC)
	    		.setMode(getPlaylistMode())
	    		.setRepeatMode(RepeatMode.OFF)
	    		.setOwnerClass(getClass().getName())
	    		.build();

				refreshList(listView);

		    }
	    }
	    else
	    {
	    	if (savedInstanceState == null) {
		    	// With saved state the restored flags are kept; a fresh launch recomputes them
		    	// while the manager is busy.
		    	needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio76231_track_types, R.array.Radio76231_track_files);
	    	}
	    	if (Radio76231_PlaylistManager.isExpanding(this))
	    	{
	    		showRefreshProgress();
	    	}
	    }

		// Volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

	}

	/**
	 * A position maps to a playlist index through listOffset; a negative index plays nothing.
	 */
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id)
	{
		int listIndex = position + listOffset;
		if (listIndex >= 0)
		{
			playTrack(listIndex);
		}
		super.onListItemClick(list, v, position, id);
	}

	/**
	 * Adds the track info entry only for an existing item, then the sound and share entries that
	 * the flags allow; the ringtone entry also needs a phone radio. Item ids are raw positions,
	 * and onContextItemSelected adds listOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int listIndex = adapterInfo.position;
		listIndex += listOffset;

        if (playlist != null && playlist.isValidIndex(listIndex))
        {

        	AudioItem audioItem = playlist.getItem(listIndex);
        	if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
        		menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
        	} else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}

        	if (ringtoneAllowed && hasTelephony())
	        {
	        	menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationAllowed)
	        {
	            menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmAllowed)
	        {
	            menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareAllowed)
	        {
	        	menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
	        }
        }
	}

	/**
	 * Managed dialogs: 0 is the about box; 2 shows the track info view, which is kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState; 3 is an indeterminate progress
	 * whose cancel goes to TaskCancelListenerAlt. The load itself starts in onPrepareDialog, which
	 * Android runs on every showDialog, while this method runs once per id.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
		{			
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);

			builder.setPositiveButton(android.R.string.ok, new DismissClickListenerAlt(this));
			builder.setOnCancelListener(new DismissCancelListenerAlt(this));

			dialog = builder.create();

			break;
		}
		case 3: 
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);

			progressDialog.setOnCancelListener(new TaskCancelListenerAlt(this));

			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Share stays only when shareVisible is set, and its provider then gets a history file and the
	 * current share intent. The refresh item stays only when needRefreshAction is set, and a
	 * progress request made before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the share text. With a track loaded in the player: its now playing text unless it
	 * equals no_track, plus the item's URL if it asks for it. Otherwise the local playlist's
	 * current item goes through buildListeningText. If the result is still empty, the text names
	 * the app instead.
	 */
	private Intent createShareIntent() {
		String trackInfo = "";

		if (audioService != null && audioService.hasTrack()) {
			String mediaTitle = audioService.getNowPlayingText();
			if (mediaTitle != null && mediaTitle.length() > 0 && !mediaTitle.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, mediaTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shareWithUri()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += audioItem.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentTrack() != -1) {
			trackInfo = buildListeningText(playlist.getCurrentItem());
		}

		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, trackInfo);

		return i;
	}

	/**
	 * Cancels the metadata load, drops the service reference, stops the blinking and the pending
	 * time update, and clears the background image drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService serviceForActivity = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		stopTimeBlinking();
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(updateTimeTask);
		}
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Items handled here set result to true; the shuffle items leave it false, so ActionBarHelper
	 * and the superclass still see them. Refresh saves the scroll first because the rebuilt list
	 * restores its position from what savePlaybackState stored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{

		case R.id.stop:

			if (audioService != null) {

				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

				startService(intent);

			}

			result = true;

			break;

		case R.id.refresh:

			savePlaybackState();

			expandPlaylist();

			result = true;

			break;

		case R.id.share:

			startActivity(createShareIntent());

			result = true;

			break;

		case R.id.shuffle_mode_on:

			setPlaylistMode(PlaylistMode.SHUFFLE, null);

			break;

		case R.id.shuffle_mode_off:

			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);

			break;
		case R.id.repeat_mode_off:

			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}

			break;
		case R.id.repeat_mode_single:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}

			break;
		case R.id.repeat_mode_all:

			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}

			break;
		case R.id.goto_current_track:

			if (playlist != null) {

				AudioService service = audioService;

			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			result = true;

			break;
		}

		if (result || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The list position is saved on every pause so refreshList can restore it.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * Dialog 2 fills each section from the trackInfo fields and hides its heading, line and text
	 * when the value is null or empty; a missing title shows track_has_no_title. Dialog 3 starts
	 * the load for trackInfoItem: live streams fetch stream metadata unless the URL matches
	 * lastBadHtml, assets are read through a file descriptor, other tracks load from their URL,
	 * and with no item an error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
				{
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
				{
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0)
				{
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
				{
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
				{
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted to the scroll view, so it runs after the pending layout.
							scroller.post(new ScrollRunnableAlt(this, scroller));
						}
					}
				}
			}
		}
		else if (id == 3)
		{

			AudioItem audioItem = trackInfoItem;

			if (audioItem != null) {

				if (audioItem.getTrackType().isLiveStream()) {

					if (hasNewHtml(audioItem.getUrl()))
                	{

                		trackInfoItem = audioItem;

                		PlaybackCallbackAlt callback = new PlaybackCallbackAlt(this, audioItem);
                		MetadataTask2 task = new MetadataTask2(callback);

                    	// Kept in trackInfoTask so onDestroy can cancel it.
                    	trackInfoTask = task;
                    	task.execute(audioItem.getUrl());

                	}
                	else
                	{
    					showTrackInfo(audioItem, LoadResult.empty());
                	}

				} else {

					trackInfoItem = audioItem;

					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, audioItem);

					if (audioItem.isAsset())
					{

						AssetLoadTask task = new AssetLoadTask(callback);

					    trackInfoTask = task;

						try {

							String fileName = audioItem.getUrl();
							String dir = playlist != null ? playlist.getAudioFolder() : null;
							// Asset paths are relative to the playlist's audio folder when one is
							// set, e.g. folder "audio" and file "a.mp3" open "audio/a.mp3".
							if (dir != null && !"".equals(dir)) {
								fileName = dir + "/" + fileName;
							}

							AssetFileDescriptor afd = getAssets().openFd(fileName);

							task.execute(afd);

						} catch (IOException e) {
							// When the asset cannot be opened, the load state is cleared and
							// TrackLoadRunnableAlt is posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								Runnable runnable = new TrackLoadRunnableAlt(this, audioItem);
								uiHandler.post(runnable);
							}
						}

					}
					else
					{

						MetadataTask task = new MetadataTask(callback);

						trackInfoTask = task;
			        	task.execute(audioItem.getUrl());

					}

				}

			} else {

				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnableAlt(this));
				}

			}

		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, the manager's status decides what is redone: EXPANDED expands
	 * again, SAVED reloads with a one-day maximum age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
        	LifecycleHelper.onRestart();
        	PlaylistStatus playlistStatus = Radio76231_PlaylistManager.getStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (playlistStatus == PlaylistStatus.SAVED) {
        		loadPlaylist(DateUtils.DAY_IN_MILLIS);
        	}
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The saved list state is applied once and then cleared, so later resumes keep the current
	 * scroll.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks a configuration change; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the same keys that onCreate reads back. The dialog scroll offset is captured only
	 * while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
	    	View scroller = trackInfoView.findViewById(R.id.scrollview);
	    	if (scroller != null) {
	    		trackInfoScrollY = scroller.getScrollY();
			    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    	}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService with the START action unless a bind is already made or pending, then
	 * registers the player, ringtone and playlist manager receivers. Each receiver is registered
	 * only while its field is null, and onStop nulls the field after unregistering, so each start
	 * pairs with one registration. updateNowPlaying then brings the controls in line with the
	 * player.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlaybackMode(this);

		if (!serviceBound && !bindRequested) {
	        bindRequested = true;
			Intent service = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
			bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
		    IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
		    filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
		    filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Radio76231$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null)
		    {
		    	registerReceiver(audioServiceReceiver, filter);
		    }
		}

		if (ringtoneReceiver == null)
		{
		    IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Radio76231$SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null)
		    {
		    	registerReceiver(ringtoneReceiver, filter);
		    }
		}

		if (playlistManagerReceiver == null)
		{
		    IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Radio76231$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null)
		    {
		    	registerReceiver(playlistManagerReceiver, filter);
		    }
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is saving or expanding, unbinds if a bind
	 * was made or requested, and unregisters the receivers. The cached title view and seek bar are
	 * dropped so they are looked up again, and the refresh progress is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        if (playlistExpandable) {
        	if (Radio76231_PlaylistManager.isSavingOrExpanding(this) == false) {
        		savePlaylist();
        	}
        }
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	    if (serviceBound || bindRequested)
	    {
		    unbindService(playerConnection);
		    serviceBound = false;
		    bindRequested = false;
	    }
	    if (audioServiceReceiver != null)
	    {
	    	unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
	    }
	    if (ringtoneReceiver != null)
	    {
	    	unregisterReceiver(ringtoneReceiver);
	    	ringtoneReceiver = null;
	    }
	    if (playlistManagerReceiver != null)
	    {
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {

		AudioService audioService = this.audioService;

	}

    /**
     * False without a service or playlist; otherwise Playlist.isSame decides whether the player
     * holds this screen's playlist.
     */
    final boolean isPlaylistActive() {
    	return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }
    
    /**
     * With no TelephonyManager a phone is assumed; otherwise a phone type other than NONE is
     * required.
     */
    private boolean hasTelephony() {
		TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	private Cancellable loadTask;

	/**
	 * Starts the manager's LOAD action for the JSON file with the given maximum age;
	 * PlaylistManagerReceiver handles PLAYLIST_LOADED and expands on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.LOAD", null, this, Radio76231_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76231_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The playlist is set as the manager's current one before the SAVE action starts, so the
	 * action finds this list.
	 */
	final void savePlaylist() {
		Intent service = new Intent("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.SAVE", null, this, Radio76231_PlaylistManager.class);
		service.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76231_playlist.json");
		Radio76231_PlaylistManager.setCurrentPlaylist(playlist);
		startService(service);
	}

	/**
	 * Without the refresh menu item the request is remembered for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	// Stops the blinking of the time display and leaves it visible.
	void stopTimeBlinking() {
		// Nothing is stopped until the time view has been looked up.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Runs only when the player holds this playlist. With a track, the title is set only when
     * trackTitleView is null, as it is after onStop or playTrack clear it; position -1 shows 0:00;
     * a playing player schedules updateTimeTask one second later. Without a track the time shows
     * 0:00. The buttons then follow isPlaying.
     */
    final void updateNowPlaying() {

        if (audioService != null && isPlaylistActive())
        {
        	if (audioService.hasTrack())
    		{

        		if (trackTitleView == null) {
            		setTrackTitle(audioService.getNowPlayingText());
        		}

        		int trackPosition = audioService.getPosition();
        		if (trackPosition != -1) {
        			setTimeText(TimeFormat.format(trackPosition));
        		} else {
        			setTimeText("0:00");
        		}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(updateTimeTask, 1000);
					}
				}
    		}
        	else
        	{

    			setTimeText("0:00");

        	}

        	boolean isPlaying = audioService.isPlaying();

	    	updatePlayPauseButtons(isPlaying);

	    }

    }

	// Hands the playlist to the player, keeping the player's current track selected when it is still in the list.
	void syncPlayer(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null) {
				Playlist.debugDump();
				// An identical list keeps its own selection; a list that is not the same as the
				// player's returns here without being handed over.
				if (!playerPlaylist.isIdentical(this.playlist)) {
					if (!playerPlaylist.isSame(playlist)) {
						return;
					}
					int playingTrack = playerPlaylist.getCurrentTrack();
					// The player's index is kept when it still points at the player's current
					// item; otherwise that item is looked up by object, then by URL. E.g. index 3
					// no longer matching and the item found at 5 by URL selects 5; -1 leaves the
					// selection unchanged.
					if (playingTrack == -1 || !AudioItem.isSameTrack(playerPlaylist.getItem(playingTrack), audioService.getCurrentItem())) {
						AudioItem playerTrack = audioService.getCurrentItem();
						if (playerTrack != null) {
							playingTrack = playlist.indexOfItem(playerTrack);
							if (playingTrack == -1) {
								playingTrack = playlist.indexOfUri(playerTrack.getUrl());
							}
						} else {
							playingTrack = -1;
						}
					}
					if (playlist.isValidIndex(playingTrack)) {
						playlist.setCurrentTrack(playingTrack);
					}
				}
				// The player's state is copied even when the lists are identical.
				playlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

}
