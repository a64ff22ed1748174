/*
 * Shows a playlist of audio items in a list with play, pause, stop, previous and next controls,
 * and drives playback by starting a bound AudioService with action intents. onCreate builds the
 * playlist from resource arrays, or, when the playlist is expandable, asks the playlist manager
 * service to load a saved copy. The service binding and three broadcast receivers are set up in
 * onStart and torn down in onStop, and the receivers update this activity through its
 * package-visible fields, so every such field is null-checked before use. Track info for a row is
 * loaded asynchronously when dialog 3 is prepared and ends in fields that dialog 2 displays.
 * Shuffle and repeat choices are stored in shared preferences and read back when no playlist or
 * service can supply them.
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

public class Radio76216 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sAutoExpand = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once and later calls
     * reuse the value.
     */
    int themeId = -1;

	private Radio76216$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Restored from the saved bundle; onRestart only reloads and onStop only saves the playlist
	 * when this is true.
	 */
	private boolean playlistExpandable;

	private PlaybackMode playerType = PlaybackMode.STREAM;

	/** Reused toast for short notifications. */
	private Toast toast = null;

	boolean serviceReady;

	/**
	 * True only while the audio connection is bound. onStop unbinds when this or bindRequested is
	 * set, then clears both.
	 */
	boolean serviceBound = false;

	/**
	 * Set before bindService so a second onStart does not bind again while the connection is still
	 * pending; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;

	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareVisible = false;

	boolean nowPlayingVisible = false;

	private TextView trackTitleView;
	TextView timeCurrentView;

	SeekBar seekBar;

	private final Handler uiHandler = new Handler();

	private ImageView backgroundImage;

	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageButton stopButton;

	boolean initialLoad;
	/**
	 * Added to list positions to get playlist indices in the click and context menu handlers.
	 */
	private int positionOffset;
	private MenuItem refreshMenuItem;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Decides whether the refresh item stays in the options menu; set when the playlist is
	 * expandable.
	 */
	private boolean refreshNeeded;
	/**
	 * Remembers a request to show refresh progress made before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean progressPending;
	/**
	 * The display rotation read at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Mirrors the last text given to setTrackTitle, even when the title view is missing, and is
	 * saved across recreation.
	 */
	String statusText;
	/**
	 * The list's scroll state, read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/** Defines callbacks for service binding, passed to bindService(). */
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * Posted on the time view one second later by updateNowPlaying while playing, and removed from
	 * that view in onDestroy.
	 */
	Runnable updateSeekTask = new ProgressUpdater(this);

	/**
	 * Null until the connection supplies it and again after onDestroy; every use in this class
	 * checks for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio76216$AudioServiceReceiver audioReceiver;

	Playlist playlist;

	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved only while that dialog is showing.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	CacheStore pendingLoader;
	/**
	 * The running metadata task for the current lookup; postTrackInfo and onDestroy clear it.
	 */
	Cancellable trackInfoLoader;
	/**
	 * The item whose info is being fetched; it is saved under GettingTrackInfo so a recreated
	 * activity knows a lookup was under way.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Started while paused and stopped on the other playback states by the audio receiver.
	 */
	RepeatingTask timeUpdater = new RepeatingTask(new BlinkRunnable2(this));
	/**
	 * Compared by isNewHtml: a live-stream item whose URL equals this value skips the metadata
	 * fetch and gets an empty result.
	 */
	volatile String lastBad7Html;
	private CacheStateUpdaterAlt trackInfoTask;

	private Radio76216$SetRingtoneReceiver ringtoneReceiver;

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

	/**
	 * Each transport control starts the service with one of its action strings; clicks on views
	 * without a service connection are ignored except prev and next, which can still move the
	 * local selection.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
        	switch (v.getId()) {
        	case R.id.play:
        		if (audioService != null)
        		{
        			// The playlist is handed over first so the TRACK_INDEX extra refers to it;
        			// without a playlist the index sent is 0.
        			audioService.setPlaylist(playlist);
        			audioService.refresh();
        			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        			intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentTrack() : 0);
                    intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
        			startService(intent);
        		}
        		break;
        	case R.id.pause:
        		if (audioService != null) {
        			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            		startService(intent);
        		}
        		break;
        	case R.id.stop:
        		if (audioService != null) {
        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(intent);
        		}
        		break;
        	case R.id.prev:
        		// When the service plays this playlist it moves the track; otherwise only the
        		// local selection moves and the list redraws to show it.
        		if (isPlayingPlaylist()) {
	        		if (audioService != null) {
	        			Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
	            		startService(intent);
	        		}
        		}
        		else if (playlist != null) {
        			playlist.previous();
        			BaseAdapter adapter = ((BaseAdapter) getListAdapter());
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
        		}
        		else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        		break;
        	case R.id.next:
        		if (isPlayingPlaylist()) {
	        		if (audioService != null) {
	        			Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	            		startService(intent);
	        		}
        		}
        		else if (playlist != null) {
        			playlist.next(AdvanceReason.MANUAL);
        			BaseAdapter adapter = ((BaseAdapter) getListAdapter());
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
        		}
        		else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        		break;
        	case R.id.indicator_shuffle_box:
        		// Any mode other than SEQUENTIAL turns shuffle off, so the toggle always ends in
        		// one of the two modes.
        		PlaylistMode shuffleMode = getPlaylistMode();
        		if (shuffleMode == PlaylistMode.SEQUENTIAL) {
        			setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		}
        		else {
        			setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        		}
        		break;
        	
        	case R.id.indicator_repeat_box:
        		// Repeat is read from preferences, with OFF when the key is missing, and cycles
        		// OFF, ONE_TRACK, ALL_TRACKS, OFF; valueOf throws IllegalArgumentException if the
        		// stored text is not a RepeatMode name.
        		RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    				// Do nothing.
    				break;
        		}
        		break;
        	}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = false;
		// The item id carries the list position the menu was built for, and the group id selects
		// the action.
		int index = item.getItemId();
		if (index != -1) {
			// Converts the list position into a playlist index, the same way onListItemClick does.
			index += positionOffset;

			switch (item.getGroupId()) {
			// Set ringtone.
			case 1:
				if (ringtoneEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				// The item counts as handled even when the feature is disabled, so the parent is
				// never asked about it.
				result = true;
				break;

			// Set notification sound.
			case 2:
				if (notificationEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;

			// Set alarm sound.
			case 3:
				if (alarmEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;

			// Share.
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String text = formatItemTitle(selectedItem);
							// formatItemTitle returns empty text only for a missing item or one
							// with no title and no URL, in which case the app name is shared
							// instead.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				result = true;
				break;

			// Play track.
			case 14:
			case 15:
				playTrackAt(index);
				result = true;
				break;

			// Pause playback.
			case 16:
				if ((audioService != null) && (playlist != null)) {
					// Pausing applies only to the row that is the current track of the service's
					// playlist; any other row is left alone.
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.refresh();
						// Resume-if-paused is turned off before the pause action is sent.
						audioService.setResumeIfPaused(false);
            			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                		startService(intent);
					}
				}
				result = true;
				break;

			// Stop.
			case 17:
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.refresh();
						audioService.setResumeIfPaused(false);
	        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            		startService(intent);
					}
				}
				result = true;
				break;

			// Reset bookmark
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean updateNeeded = false;
					// For the current track the service's resume position is cleared as well as
					// the cached value; any other row only has its cached value set to 0, and
					// without a cache service nothing changes.
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
						audioService.refresh();
						audioService.setResumeIfPaused(false);
	        			audioService.clearResumePosition();
	        			if (audioCacheService != null) {
	        				audioCacheService.putInt(playlist.getTrackKey(index), 0);
	        			}
	        			updateNeeded = true;
					}
        			else if (audioCacheService != null) {
        				audioCacheService.putInt(playlist.getTrackKey(index), 0);
        				updateNeeded = true;
        			}
					
					// The list redraws only when a value was actually reset, so rows can show the
					// cleared position.
					if (updateNeeded) {
    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
    				}
				}
				result = true;
				break;
				
			// Track info.
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// showDialog(3) leads to onPrepareDialog(3), which starts the lookup for
						// this item.
						pendingTrackItem = selectedItem;
						showDialog(3);
					}
				}
				result = true;
				break;

			// Download for cache
			case 11: // Download and play
			case 12: // Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Only downloadable items that are not live streams are fetched; group 11
						// sets the autoplay flag, group 12 does not.
						if (selectedItem.isDownloadable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								// With a bound cache service the download is requested directly,
								// otherwise the same request is sent as an intent that starts the
								// service.
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUrl(), false, (item.getGroupId() == 11));
								} else {
									Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selectedItem.getUrl());
									intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", (item.getGroupId() == 11));
									startService(intent);
								}
							}
						}
					}
				}
				result = true;
				break;
				
			case 13: // Cancel download
				// Cancelling needs the bound cache service; without it the selection is handled
				// and nothing happens.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUrl());
					}
				}
				result = true;
				break;
				
			case 19: // Delete cached item
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Deletion goes to the bound service when there is one, otherwise to the
						// DELETE action of a started service.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUrl());
						} else {
							Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selectedItem.getUrl());
							startService(intent);	
						}
					}
				}
				result = true;
				break;

			default:
				// Unknown groups return the parent's answer at once instead of falling through.
				return super.onContextItemSelected(item);
			}
		}

		// If we did not process it then give the parent a shot.
		if (!result) {
			// result is still false here only when the item id was -1.
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub in place; the inflated id -1 equals
		// View.NO_ID, so the inflated root keeps its own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing...the color choice is only a nicety.
					}
				}
			}
		}

		// Each button is looked up once and a missing view is tolerated, so layouts without one of
		// the controls still work.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Theme and action bar setup run after themeId is resolved, since applyTheme uses it.
			ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();

		// Lets a long press on a row reach onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76216_background_image);
		}

		View backgroundFrosting = (View) findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			// Semi-transparent grey overlay on top of the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// True when a lookup item was saved or the track info dialog was showing, which makes
		// onCreate skip accepting a day-old saved playlist.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String lastBad7HtmlMessage = "got mLastBad7Html: " + lastBad7Html;
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = (pendingTrackItem != null) ? true : showingTrackInfo;
			trackInfoTitle =  savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the saved title back on screen, and through setTrackTitle back into statusText.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}
		
		// True only on a fresh start; updateListAdapter uses it to start track 0 once.
		initialLoad = (savedInstanceState == null);
		// A load or expansion already running will report through the playlist receiver, so a new
		// request is only made when the manager is idle.
		if (!Radio76216_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio76216_track_types, R.array.Radio76216_track_files);
			if (playlistExpandable) {
				// The refresh menu item is kept whenever the playlist can be expanded.
				refreshNeeded = true;
				// Accept a saved playlist up to a day old unless track info is
				// showing or pending.
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
			}
			else {
				// playlist is still null here, so getPlaylistMode takes the mode from the service
				// or from the saved PLAYLIST_MODE preference.
				playlist = new PlaylistBuilder(this)
				.setPath("Radio76216/radio_playlist_403249_260045_76216")
				.setTracks(this, R.array.Radio76216_track_files, R.array.Radio76216_track_titles, R.array.Radio76216_track_descriptions, R.array.Radio76216_track_types)
				.setLoadMode(LoadMode.AUTOMATIC)
				.setMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
				// Without a bound service this only sets up the adapter; the first-load auto play
				// waits for a later call that has a service.
				updateListAdapter(listView);
			}
		}
		else {
			// On a restored start the saved expandable flag is kept; on a fresh start it is
			// recomputed while the manager is busy.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio76216_track_types, R.array.Radio76216_track_files);
				refreshNeeded = playlistExpandable;
			}
			
			// While an expansion runs the progress is requested now and shown once the refresh
			// menu item exists.
			if (Radio76216_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ServiceHelper.init(this);

        // Remember the current display rotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
        	// getRotation returns one of the Surface rotation constants for the current
        	// orientation.
        	lastRotation = display.getRotation();
        }
    }

	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// Menu items use the list position as their id; onContextItemSelected adds positionOffset
		// again, so both sides must agree on the offset.
		super.onCreateContextMenu(menu, v, menuInfo);

		// Show context menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// index is a playlist index; rows outside the playlist get no menu items.
		int index = info.position + positionOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem selectedItem = playlist.getItem(index);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
					// Group 6 matches the track info case in onContextItemSelected, as groups 1 to
					// 4 match the sound and share cases.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled) {
					// The ringtone entry also needs telephony, because a ringtone cannot be set on
					// a device without phone service.
					if (hasTelephony()) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}

				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}

				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		// Show track info.
		case 2: {
			LayoutInflater li = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog can fill its rows and onSaveInstanceState can
            // read its scroll position.
            trackInfoView = li.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetLoadingOnClickAlt(this))
					.setOnCancelListener(new ResetLoadingOnCancelAlt(this))
					.create();
			break;
		}

		// Show loading message.
		case 3: {
			// Indeterminate because the lookup reports no progress; cancelling the dialog goes to
			// CancelTaskOnCancelAlt.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelAlt(this));
			break;
		}

		default:
			// Unknown ids are left to the superclass, which may return null.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = false;
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With shareVisible false the share item is removed from the menu just inflated.
		if (shareVisible) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
		        // Fetch and store ShareActionProvider
		        ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        if (mShareActionProvider != null) {
	        		mShareActionProvider.setShareHistoryFileName("share_history.xml");
	        		// The share intent is built now from the current track and does not change
	        		// until the menu is created again.
	        		mShareActionProvider.setShareIntent(createShareIntent());
		        }
		    }
		}
		else {
		    menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refreshNeeded; otherwise the reference is cleared so
		// showRefreshProgress defers instead.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				// Shows progress requested before the menu existed, which also clears
				// progressPending.
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
        // The helper and super run first; this object's fields are cleared afterwards.
        LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		// Cancel the track info loader.
		if (trackInfoLoader != null) {
			// Cancels with interruption so a blocking fetch stops instead of delivering a result
			// to a destroyed activity.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		pendingTrackItem = null;
		this.audioService = null;
		if (timeUpdater != null) {
			timeUpdater.stop();
		}
		if (timeCurrentView != null) {
			// updateSeekTask is posted on this view, so it must be removed from the same view.
			timeCurrentView.removeCallbacks(updateSeekTask);
		}

		if (backgroundImage != null)
		{
			// Dropping both drawables releases the background bitmap with the activity.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		int index = position + positionOffset;
		// Negative indices are ignored, so a non-zero offset can never request a track before the
		// start.
		if (index >= 0) {
			playTrackAt(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean processed = false;
		int itemId = item.getItemId();
		switch (itemId) {
		// Stop is sent as an action intent like the stop control, and counts as handled even
		// without a service.
		case R.id.stop:
			if (audioService != null) {
    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
			}
			processed = true;
			break;

		case R.id.refresh:
			// The list position is saved first so updateListAdapter can restore it once the
			// expanded playlist arrives.
			savePosition();
			expandPlaylist();
			processed = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			processed = true;
			break;

		case R.id.shuffle_mode_on:
			// The shuffle items leave processed false, so the helper and the superclass still see
			// them after the mode changes.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}
		
		// Unhandled items go to ActionBarHelper first and to the superclass only if the helper
		// declines.
		if (!processed) {
			processed = ActionBarHelper.onOptionsItemSelected(this, item);
		}
		if (!processed) {
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
        LifecycleHelper.onPause(this);
		super.onPause();
		// Saving here means updateListAdapter can restore the list position after the activity
		// returns or is recreated.
		savePosition();
		retainingInstance = false;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// Dialog 2 shows the track info fields; dialog 3 starts the lookup that fills them.
		super.onPrepareDialog(id, dialog);

		// Building our own display for the tag data.
		if (id == 2) {
		    // Rows are filled only while showingTrackInfo is set and the dialog view exists.
		    if (showingTrackInfo && (trackInfoView != null)) {
		        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
		        if (textView != null)
		        {
		        	// An empty or missing title shows the track_has_no_title text instead of an
		        	// empty row.
		        	if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
		        	{
		        		textView.setText(trackInfoTitle);
		        	}
		        	else
		        	{
		        		textView.setText(getString(R.string.track_has_no_title));
		        	}
		        }

		        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
		        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
		        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		        // Each optional field shows its heading, divider line and text only when
		        // non-empty; otherwise all three are GONE so no empty section remains.
		        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
		        {
			        if (artistHeadingView != null)
			        {
			        	artistHeadingView.setVisibility(View.VISIBLE);
			        }
			        if (artistLineView != null)
			        {
			        	artistLineView.setVisibility(View.VISIBLE);
			        }
			        if (artistTextView != null)
			        {
			        	artistTextView.setText(trackInfoArtist);
			        	artistTextView.setVisibility(View.VISIBLE);
			        }
		        }
		        else
		        {
		        	if (artistHeadingView != null)
		        	{
		        		artistHeadingView.setVisibility(View.GONE);
		        	}
		        	if (artistLineView != null)
		        	{
		        		artistLineView.setVisibility(View.GONE);
		        	}
		        	if (artistTextView != null)
		        	{
		        		artistTextView.setVisibility(View.GONE);
		        	}
		        }

		        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
		        View albumLineView = trackInfoView.findViewById(R.id.album_line);
		        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
		        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
		        {
			        if (albumHeadingView != null)
			        {
			        	albumHeadingView.setVisibility(View.VISIBLE);
			        }
			        if (albumLineView != null)
			        {
			        	albumLineView.setVisibility(View.VISIBLE);
			        }
			        if (albumTextView != null)
			        {
			        	albumTextView.setText(trackInfoAlbum);
			        	albumTextView.setVisibility(View.VISIBLE);
			        }
		        }
		        else
		        {
		        	if (albumHeadingView != null)
		        	{
		        		albumHeadingView.setVisibility(View.GONE);
		        	}
		        	if (albumLineView != null)
		        	{
		        		albumLineView.setVisibility(View.GONE);
		        	}
		        	if (albumTextView != null)
		        	{
		        		albumTextView.setVisibility(View.GONE);
		        	}
		        }

		        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
		        View yearLineView = trackInfoView.findViewById(R.id.year_line);
		        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
		        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
		        {
			        if (yearHeadingView != null)
			        {
			        	yearHeadingView.setVisibility(View.VISIBLE);
			        }
			        if (yearLineView != null)
			        {
			        	yearLineView.setVisibility(View.VISIBLE);
			        }
			        if (yearTextView != null)
			        {
			        	yearTextView.setText(trackInfoYear);
			        	yearTextView.setVisibility(View.VISIBLE);
			        }
		        }
		        else
		        {
		        	if (yearHeadingView != null)
		        	{
		        		yearHeadingView.setVisibility(View.GONE);
		        	}
		        	if (yearLineView != null)
		        	{
		        		yearLineView.setVisibility(View.GONE);
		        	}
		        	if (yearTextView != null)
		        	{
		        		yearTextView.setVisibility(View.GONE);
		        	}
		        }
		        
		        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
		        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
		        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
		        {
			        if (shoutcastHeadingView != null)
			        {
			        	shoutcastHeadingView.setVisibility(View.VISIBLE);
			        }
			        if (shoutcastLineView != null)
			        {
			        	shoutcastLineView.setVisibility(View.VISIBLE);
			        }
			        if (shoutcastTextView != null)
			        {
			        	shoutcastTextView.setText(trackInfoShoutcast);
			        	shoutcastTextView.setVisibility(View.VISIBLE);
			        }
		        }
		        else
		        {
		        	if (shoutcastHeadingView != null)
		        	{
		        		shoutcastHeadingView.setVisibility(View.GONE);
		        	}
		        	if (shoutcastLineView != null)
		        	{
		        		shoutcastLineView.setVisibility(View.GONE);
		        	}
		        	if (shoutcastTextView != null)
		        	{
		        		shoutcastTextView.setVisibility(View.GONE);
		        	}
		        }
		        
		        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
		        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
		        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
		        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
		        {
			        if (descriptionHeadingView != null)
			        {
			        	descriptionHeadingView.setVisibility(View.VISIBLE);
			        }
			        
			        if (descriptionLineView != null)
			        {
			        	descriptionLineView.setVisibility(View.VISIBLE);
			        }
			        if (descriptionTextView != null)
			        {
			        	descriptionTextView.setText(trackInfoDescription);
			        	descriptionTextView.setVisibility(View.VISIBLE);

			        	// Posted so the scroll runs on a later pass of the UI thread, after the
			        	// new description text has been laid out.
			        	ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		        		if (scrollView != null) {
		        			scrollView.post(new ScrollToPositionAlt(this, scrollView));
		        		}
			        }
		        }
		        else
		        {
		        	if (descriptionHeadingView != null)
		        	{
		        		descriptionHeadingView.setVisibility(View.GONE);
		        	}
		        	if (descriptionLineView != null)
		        	{
		        		descriptionLineView.setVisibility(View.GONE);
		        	}
		        	if (descriptionTextView != null)
		        	{
		        		descriptionTextView.setVisibility(View.GONE);
		        	}
		        }
			}
		} else if (id == 3) {
			AudioItem selectedItem = pendingTrackItem;
			if (selectedItem != null) {
				// Live streams are queried through their URL, unless that URL equals lastBad7Html,
				// in which case an empty result is posted at once.
				if (selectedItem.getTrackType().isLiveStream()) {
					if (isNewHtml(selectedItem.getUrl())) {
						pendingTrackItem = selectedItem;
						TrackListener listener = new TrackListener(this, selectedItem);
						MetadataTask2 loaderTask = new MetadataTask2(listener);
						trackInfoLoader = loaderTask;
						// The task is stored before it runs so onDestroy can cancel it.
						loaderTask.execute(new String[] {selectedItem.getUrl()});
					}
					else {
						postTrackInfo(selectedItem, LoadResult.empty());
					}
				} else {
					pendingTrackItem = selectedItem;
					InfoResultHandler handler = new InfoResultHandler(this, selectedItem);
					// Asset items are read from a file descriptor opened in the app's assets;
					// other items are read from their URL.
					if (selectedItem.isAsset()) {
						AssetLoadTask loaderTask = new AssetLoadTask(handler);
						trackInfoLoader = loaderTask;
						try {
							String fileName = selectedItem.getUrl();
							String folderName = playlist != null ? playlist.getAudioFolder() : null;
							// The playlist's audio folder prefixes the file name, so folder
							// "audio" and file "a.mp3" open "audio/a.mp3"; a null or empty folder
							// leaves the name unchanged.
							if ((folderName != null) && !("".equals(folderName))) {
								fileName = folderName + "/" + fileName;
							}
							AssetFileDescriptor fd = getAssets().openFd(fileName);
							loaderTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							// A failed open clears the lookup state so the item is not treated as
							// still loading.
							trackInfoLoader = null;
	            			pendingTrackItem = null;

	            			if (uiHandler != null) {
			    				uiHandler.post(new ShowLoadingRunnable(this, selectedItem));
			    			}
						}
					} else {
						MetadataTask loaderTask = new MetadataTask(handler);
						trackInfoLoader = loaderTask;
						loaderTask.execute(new String[] { selectedItem.getUrl() });
					}
				}
			} else {
				// Without a pending item there is nothing to look up, so an error is posted
				// instead.
				if (uiHandler != null) {
    				uiHandler.post(new ShowTrackInfoErrorAlt(this));
    			}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart; other statuses leave the playlist as
		// it is.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio76216_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else
			if (status == PlaylistStatus.SAVED) {
				// A saved playlist is reloaded if it is at most a day old.
				loadPlaylist(86400000L);
			}
		}		
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		// The list may not hold its rows yet, so the state is applied later in onResume.
		listState = state.getParcelable("listState");
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after one use so later resumes keep the user's current scroll position.
			listState = null;
		}
        LifecycleHelper.onResume(this);
	}

	/** {@inheritDoc} */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause resets the flag, so it only marks the span of a configuration change.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is stored in the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Saved only while a lookup is pending; onCreate treats a missing value as no lookup.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is saved only while the dialog is showing; otherwise
					// onCreate reads the default 0.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        // The playback mode preference is read again on every start, so changes made elsewhere
        // take effect.
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        
		// Binds at most once per start; onStop clears both flags so the next start binds again.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered only when null, and onStop unregisters and clears them, so each
		// start and stop pair registers each receiver once.
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio76216$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
			audioFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio76216$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, audioFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio76216$PlaylistManagerReceiver(this);
			// After the receivers are registered the now-playing display is refreshed, for the
			// case that the service state changed while stopped.
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	
		// Refresh the now-playing display.
		updateNowPlaying();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			// Save it, unless we are saving or expanding.
			if (!Radio76216_PlaylistManager.isSavingOrExpanding(this)) {
	   			savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			// Cancels the task with interruption and clears the reference.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinds when bound or when a bind was only requested, so a pending connection is not
		// left behind.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Reset references to views.
		trackTitleView = null;
		// The title view and seek bar are looked up again on their next use, by setTrackTitle, the
		// Stopped broadcast or onCreate.
		seekBar = null;
		// Progress is hidden on stop; an expansion still running at the next create shows it
		// again.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	// /////////////////////////////////////////////
	// Convenience Functions for User Interface
	// /////////////////////////////////////////////

	boolean isNewHtml(String html) {
		// A null URL gives false; any other URL is new unless it equals lastBad7Html, so with
		// lastBad7Html null every non-null URL counts as new.
		boolean result = false;
		if (html != null) {
			result = !html.equals(lastBad7Html);
		}
		return result;
	}
	
	void postTrackInfo(AudioItem selectedItem, LoadResult result) {
		// Lookup state is cleared before posting, so a later prepare of dialog 3 starts from
		// scratch.
		trackInfoLoader = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			// The result is posted to the UI thread because the loader may report from elsewhere.
			uiHandler.post(new PlayTrackRunnable3(this, selectedItem, result));
		}
	}

	/**
	 * Fills the track info fields from the item and the stream metadata.
	 */
	void setTrackInfo(AudioItem selectedItem, LoadResult result) {
		// The empty result is compared by identity, so only the LoadResult.empty() instance counts
		// as no metadata.
		if ((result != null) && (result != LoadResult.empty())) {
			String newline = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				// A song title is added after two line separators, so item "Jazz" with song "Tune"
				// gives "Jazz", a blank line, then "Tune".
				trackInfoTitle = selectedItem.getTitle() + newline + newline + result.getSongTitle();
			} else {
				trackInfoTitle = selectedItem.getTitle();
			}
			// A non-zero stream status reads as online, zero as offline, followed by listener
			// counts and bitrate on separate lines.
			trackInfoShoutcast = new StringBuilder()
					.append((result.getStreamStatus() != 0)
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							result.getCurrentListeners(), result.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, result.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = selectedItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so those fields are emptied and their rows are
		// hidden by onPrepareDialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = selectedItem.getDescription();
	}

	/**
	 * Returns true if the given item has already been stored in the audio cache.
	 */
	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the
		// service's path for it.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's
	 * current track selected where possible.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens; a service holding no playlist
		// simply receives the new one.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.debugDump();
				// A service playing some other playlist, neither identical to this activity's
				// playlist nor the same as the new one, keeps its playlist and the method returns.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSame(newPlaylist)) {
						return;
					}
					// The service's current index is kept only if it still points at the service's
					// current item; otherwise the item is searched in the new playlist by item and
					// then by URL, and -1 means not found.
					int index = servicePlaylist.getCurrentTrack();
					if ((index == -1) || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not valid in the new playlist leaves its current track
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentTrack(index);
					}
				}
				// The new playlist takes over the service's playback state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The mode is set on the local playlist, on the service's playlist and in preferences, so
	 * getPlaylistMode returns it whichever source it reads.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setMode(playlistMode);
		}
		
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setMode(playlistMode);
		}
		
	    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so only the shuffle toggle shows a toast.
		if ((message != null) && (message.length() > 0)) {
	    	showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// REPEAT_MODE is the value the repeat toggle in onClick reads back.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
	    if ((message != null) && (message.length() > 0)) {
	    	showToast(message);
	    }
	}

	final boolean isPlayingPlaylist() {
		// Identity between this screen and the service: most playback UI updates depend on it.
		return (audioService != null) && (playlist != null) && (playlist.isSame(audioService.getPlaylist()));
	}

	void updatePlayButtons(boolean playing) {
		// Show the pause button only while this playlist is playing.
		boolean playingPlaylist = (playing) && (isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the share text, for example title "T", artist "A", album "B" gives "T (A, B)". An
	 * empty title falls back to the URI, and a null item gives an empty name. A non-empty result is
	 * wrapped in the listening_to string, and an empty result is returned as it is.
	 */
	private String formatItemTitle(AudioItem selectedItem) {
		String text = "";
		if (selectedItem != null)
		{
			text = selectedItem.getTitle();
			if (text == null) {
				text = "";
			}
			
			// With artist missing, album "B" and year "Y" the title "T" becomes "T (B, Y)".
			if (text.length() > 0)
			{
				String artist = selectedItem.getArtist();
				String album = selectedItem.getAlbum();
				String year = selectedItem.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) &&  (album.length() > 0);
				boolean hasYear = (year != null) &&  (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					text += " (";
					if (hasArtist)
					{
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						text += album;
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasYear)
					{
						text += year;
					}
					
					text += ")";
				}
				
				// Items that share their URI get it appended after a space.
				if (selectedItem.shareWithUri())
				{
					if (text.length() > 0) {
						text += " ";
					}

					text += selectedItem.getUrl();
				}
			}
			else {
				// An item without a title is named by its URL, or by empty text when that is null
				// too.
				text = selectedItem.getUrl();
				if (text == null) {
					text = "";
				}
			}
		}
		
		if (text.length() > 0) {
			text = getString(R.string.listening_to, text);
		}
		return text;
	}

	/**
	 * Set the name of the specified track as the current ringtone, notification
	 * sound or alarm sound.
	 * 
	 * @param index
	 *            the track index
	 * @param type
	 *            the ringtone type, see
	 *            <code>RingtoneManager.TYPE_&lt;type&gt;</code>.
	 */
	private void setItemAsSound(final int index, final int type) {
		// The sound can only be set while external storage is mounted; otherwise a toast names the
		// sound type.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				else {
					item = null;
				}
				if (item != null) {
					// Live streams cannot be used as sounds, and a ringtone is refused on a device
					// without telephony.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();	
					}
					else
					if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	
					}
					else {
						// The item, its audio folder and the sound type go to the ringtone
						// service, which reports back through the ringtone receiver.
						Intent intent = new Intent(this, SetRingtoneService.class);

						// Store selected item and audio folder in intent.
						intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
	
						// Indicate the type of the ringtone being changed.
						intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.action.LOAD", null, this, Radio76216_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76216_playlist.json");
		// A maximum age of 0 is passed by onCreate while track info is showing or pending.
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Updates the list adapter to reflect playlist changes.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once and later calls only swap its playlist, so the list
			// keeps its adapter object.
			if (getListAdapter() == null) {
				// Set the list content using a custom adapter that will display track information.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76216));
			}
			else {
				// Update the playlist.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// listIndex and listTop come from savePosition; when they are missing the list
				// starts at row 0 with no offset.
				int index = prefs.getInt("listIndex", 0);
	    		int top = prefs.getInt("listTop", 0);
	    		ListView lv2 = getListView();
	            lv2.setSelectionFromTop(index, top);
			}
			
            if (initialLoad && (playlist != null) && (audioService != null)) {
            	// On the first load, start the first track when the service asks for auto play.
            	boolean playingPlaylist = playlist.isSame(audioService.getPlaylist());
            	// On the first load track 0 starts when the service is idle, or stopped while
            	// holding another playlist.
            	if (audioService.isIdle() || ((audioService.isStopped()) && (!playingPlaylist))) {
            		playTrackAt(0);
            	}
            	// initialLoad is cleared only when a playlist and service were both present, so an
            	// earlier call without a service leaves auto play for a later one.
            	initialLoad = false;
            }
		}
	}

	/**
	 * Display a toast.
	 * 
	 * @param message
	 *            the text message to display
	 */
	private void showToast(final String message) {
		if ((message != null) && (message.length() > 0)) {
			// One toast is created and reused, so a new message replaces the text of that toast.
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
	 * Returns the name of the ringtone type.
	 * 
	 * @param type
	 *            the ringtone type (e.g.,
	 *            <code>RingtoneManager.TYPE_&lt;type&gt;</code>)
	 * @return the name of the ringtone type
	 */
	private String getSoundTypeName(final int type) {
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		default:
			// Only the three RingtoneManager types used by the context menu are accepted.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Displays the current track's elapsed time (if text view available).
	 * @param elapsed The elapsed time as a string (e.g., "1:45") 
	 */
	void setTimeText(String elapsed) {
		if (timeCurrentView == null) {
			// Looked up lazily, so the receivers can call this before the view has been found.
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(elapsed);
		}
	}

	/**
	 * Sets the track title for the given track.
	 * @param trackTitle the title of the track.
	 */
	final void setTrackTitle(String trackTitle) {
		// statusText is updated even without a title view, so saved state and the Stopped check
		// see the latest title.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist and to save it
	 * afterwards.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio76216_PlaylistManager.class);
		// The playlist is built without tracks; the manager fills it from the resource arrays
		// named in the extras.
		Playlist playlist = new PlaylistBuilder(this)
		.setPath("Radio76216/radio_playlist_403249_260045_76216")
		.setLoadMode(LoadMode.AUTOMATIC)
		.setMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(getClass().getName())
		.build();
	
		if (playlist != null) {
			// The manager reads the playlist to expand from this static field, so it must be set
			// before the service starts.
			Radio76216_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76216_track_files);
			intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76216_track_titles);
			intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76216_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76216_track_types);
			intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76216_playlist.json");
			// Saving after expanding is why the PLAYLIST_EXPANDED handler does not save.
			intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
		    showRefreshProgress();
		}
	    else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();	
			// When no playlist could be built the list is redrawn with the current playlist.
			updateListAdapter(getListView());
	    }
	}

	/**
	 * Returns the active playlist mode.
	 * 
	 * @return the active playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				// The mode comes from the local playlist first, then the service, then the saved
				// PLAYLIST_MODE preference, with SEQUENTIAL as the final default.
				result = playlist.getMode();
			}
			else if (audioService != null) {
				result = audioService.getPlaylistMode();
			}
			else {
				result = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
			}
		}
		return result;
	}

	/**
	 * Saves the current locations within the lists and the state of the playlist.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The top child's pixel offset is kept as well, so index 5 with top -12 restores the list
		// half-scrolled at row 5, not just at row 5.
		int top = (v == null) ? 0 : v.getTop();
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null)
	    {
	    	SharedPreferences.Editor editor = prefs.edit();
	      	if (editor != null) {
		      	editor.putInt("listIndex", index);
		      	editor.putInt("listTop", top);
		    
		      	if (playlist != null) {
		      		// The playlist's player state and current track are stored with the list
		      		// position.
		      		editor.putString("playerState", playlist.getPlayerState().name());
		      		editor.putInt("currentTrack", playlist.getCurrentTrack());
		      	}

		      	editor.commit();
			}
	    }
	}

	/**
	 * Returns true if the device has some sort of telephony service or if no
	 * telephony manager is available. Returns false if the device is wifi only.
	 * 
	 * @return true if the user has some sort of telephony service, false if the
	 *         user is wifi only.
	 */
	private boolean hasTelephony() {
		TelephonyManager service = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as having telephony; only a phone type of none means
		// the device has no phone service.
		return (service == null) || (service.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	void playTrackAt(int index) {
		// Store the new track index.
		if (playlist != null) {
			// The current track is set first so the playlist handed to the service already points
			// at it.
			playlist.setCurrentTrack(index);
		}

		// The row item is read from the adapter, whose positions match playlist indices.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null)
			{
	            audioService.setPlaylist(playlist);
				audioService.refresh();
				// Turning off resume-if-paused means the new track starts instead of a paused one
				// resuming.
				audioService.setResumeIfPaused(false);
		        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		        intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
		        startService(intent);
		
				// Clear the current title view reference so it is looked up again.
				trackTitleView = null;
				// Without a binding the same play intent is used to bind, and the bind request is
				// recorded; with a binding the display is refreshed now.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					// Update the UI for the now-playing track.
					updateNowPlaying();
				}
			}
		}
	}

	private Intent createShareIntent() {
		// Create a share intent for the playlist item that is now playing.
		String text = "";
		// The service's now-playing text is preferred; the no_track placeholder and empty text are
		// not shared.
		if ((audioService != null) && (audioService.hasTrack())) {
			String track = audioService.getNowPlayingText();
			if ((track != null) && (track.length() > 0)
					&& (!track.equals(getString(R.string.no_track)))) {
				// There's actually a track title to show.
				text = getString(R.string.listening_to, track);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && (audioItem.shareWithUri())) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUrl();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentTrack() != -1) {
				text = formatItemTitle(playlist.getCurrentItem());
			}
		}

		// If nothing else gave text, the app name is shared.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		// Create the share intent.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}	

	private void showRefreshProgress() {
		// Without the refresh item the request is remembered and shown by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
	    if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
	    }

		// Clearing the flag also drops a pending request, so a later menu creation does not show
		// stale progress.
		progressPending = false;
	}

	final void updateNowPlaying() {
		// Update the now playing text, elapsed time and play buttons.
		if ((audioService != null) && (isPlayingPlaylist())) {
			if (audioService.hasTrack()) {
				// The title is set only when the view reference was cleared, by onStop or
				// playTrackAt, so broadcast text is not overwritten on every call.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int pos = audioService.getPosition();
				// A position of -1 means no position and shows 0:00.
				if (pos != -1) {
					setTimeText(TimeFormat.format(pos));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						// While playing, the seek update is scheduled one second later on the time
						// view.
						timeCurrentView.postDelayed(updateSeekTask, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			// Buttons follow the service's playing flag, limited to this playlist by
			// updatePlayButtons.
			updatePlayButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76216.PlaylistManager.action.SAVE", null, this, Radio76216_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76216_playlist.json");
		// The manager reads the playlist to save from this static field, so it is set before the
		// SAVE request starts.
		Radio76216_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
