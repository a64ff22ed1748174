/*
 * Shows a radio playlist in a list and drives an AudioService through startService intents
 * carrying its play, pause, stop, previous and next actions. Three registered receivers feed the
 * service's and the playlist manager's broadcasts back into the package-visible fields here. The
 * playlist is either built at once from resource arrays or, when those arrays make it expandable,
 * loaded and expanded by Radio76228_PlaylistManager, which returns it through a static slot and a
 * broadcast. onStart binds the service and registers the receivers, onStop undoes both, and most
 * callbacks check audioService for null before using it. A context-menu request for track info
 * opens a progress dialog whose preparation starts a metadata load, and applyTrackInfo posts the
 * result back through the handler.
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

public class Radio76228 extends SherlockListActivity implements View.OnClickListener {

	private ImageView backgroundImage;
	/**
	 * The handler is created with the activity, so runnables posted to it run on the thread that
	 * built the activity.
	 */
	private final Handler handler = new Handler();
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * Holds the last text given to setTrackTitle, kept even when the title view is missing. It is
	 * saved in the bundle, and the receivers compare it with no_track.
	 */
	String statusText;
	private Toast toast = null;
	/**
	 * Set when the refresh spinner is requested before the menu item exists, so that
	 * onCreateOptionsMenu can show it later. It is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps its refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * True from bindService until onStop, so onStart does not bind a second time while a
	 * connection is pending.
	 */
	private boolean serviceBinding = false;
	Playlist playlist;
	/**
	 * Whether the resource arrays describe a list that the manager must load and expand, rather
	 * than one built directly here.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * onStop unbinds when this flag or serviceBinding is set.
	 */
	boolean serviceBound = false;
	/**
	 * These flags gate the context-menu entries for setting sounds and for sharing. The ringtone
	 * entry also needs hasPhone.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	boolean dataLoaded = false;
	boolean cacheBound;
	/**
	 * Added to list positions to turn them into playlist indices.
	 */
	private int listOffset;
	private boolean retainingConfig;
	boolean firstStart;
	/**
	 * List view state taken from the bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	int trackInfoScrollY;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	CacheStore pendingFetch;
	/**
	 * The metadata load in progress for the track-info dialog, which onDestroy cancels.
	 */
	Cancellable loadTask;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	AudioService audioService;
	/**
	 * The track whose info is being fetched. It is saved as GettingTrackInfo so that a recreated
	 * activity can reopen the load.
	 */
	AudioItem pendingItem;
	AudioCacheService audioCacheService;
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * True while the track-info dialog is up, and onCreate then passes a max age of 0 to the
	 * playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * The value isNewHtml compares against, saved under LastBad7Html.
	 */
	volatile String lastHtml;
	private View trackInfoView;

	/**
	 * Texts for the track-info dialog. fillTrackInfo fills them or the bundle restores them, and
	 * onPrepareDialog reads them.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private CacheSyncTask5 metadataTask;
	/**
	 * -1 means the theme is not resolved yet, and onCreate looks it up once.
	 */
	int themeId = -1;
	private static ThemeHelper sThemeFactory = new ThemeHelper();
	private static boolean sEnabled = true;

	private ServiceConnection audioConnection = new Radio76228AudioConnection(this);
	private ServiceConnection cacheConnection = new Radio76228CacheConnection(this);

	// blinks the elapsed time while playback is paused
	RepeatingTask progressTimer = new RepeatingTask(new Radio76228TimeBlinkRunnable(this));

	private Radio76228$SetRingtoneReceiver ringtoneReceiver;
	private Radio76228$AudioServiceReceiver audioServiceReceiver;
	private Radio76228$PlaylistManagerReceiver playlistReceiver;

	/**
	 * updateNowPlaying posts this one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new ProgressRunnable(this);

	/**
	 * Maps a RingtoneManager type to its label for messages. Any other value throws
	 * IllegalArgumentException, so callers pass only the three sound types.
	 */
	private String soundTypeName(int soundType) {
		int id;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			id = R.string.ringtone;
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			id = R.string.notification_sound;
			break;

		case RingtoneManager.TYPE_ALARM:
			id = R.string.alarm_sound;
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return getString(id);
	}

	/**
	 * Reports a phone unless a TelephonyManager exists and says PHONE_TYPE_NONE, so a missing
	 * manager counts as having a phone.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing unless the bound service is playing this playlist. The title is rewritten only
	 * when the title view has not been looked up, as is the case after playTrack or onStop clear
	 * it. A position of -1 shows 0:00.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormat.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && timeCurrentView != null) {
						// While playing, the progress runnable is queued on the clock view to run
						// one second later.
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayButtons(audioService.isPlaying());

			}
		}
	}

	/**
	 * The pause button shows only while this playlist is playing and the play button shows
	 * otherwise, so once both are found exactly one of them is visible. Both views are looked up
	 * lazily.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean showingPause = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
	}

	/**
	 * Does nothing until the clock view has been found. It sets the clock visible so that a
	 * stopped blink cannot leave it hidden.
	 */
	void stopProgressTimer() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Returns false when the cache service is not bound or the name is null or empty. Otherwise
	 * the file must exist at the service's cache path.
	 */
	boolean isCached(String filename) {
		return audioCacheService != null && filename != null && filename.length() > 0
				&& new File(audioCacheService.getPath(filename)).exists();
	}

	/**
	 * Order matters here: the controls are inflated before the buttons are looked up, and the
	 * saved bundle is read before the playlist load so that skipLoad can choose the max age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The stub becomes the radio controls, and NO_ID keeps the inflated layout's own id.
		ViewStub contentStub = (ViewStub) findViewById(R.id.music_controls);
		if (contentStub != null) {
				contentStub.setLayoutResource(R.layout.radio_controls);
				contentStub.setInflatedId(View.NO_ID);
				View inflated = contentStub.inflate();
				if (inflated == null) {
					contentStub.setVisibility(View.GONE);
				} else {
					TextView statusText = (TextView) inflated.findViewById(R.id.track_title);
					if (statusText != null) {
						try {
							// parseColor throws IllegalArgumentException on a bad string, which is
							// caught so the default color stays.
							statusText.setTextColor(Color.parseColor("#bebebe"));
						} catch (IllegalArgumentException e) {
						}
					}
				}
			}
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, sThemeFactory.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76228_background_image);
		}
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// skipLoad becomes true when the track-info dialog was open or a track-info load was
		// pending before the activity was recreated.
		boolean skipLoad = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			skipLoad = pendingItem != null || showingTrackInfo;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh launch auto-plays, and refreshList uses this flag to start the first track
		// once.
		firstStart = savedInstanceState == null;
		// When the manager is idle, an expandable list is requested from it and any other list is
		// built here. When the manager is busy, its broadcast will deliver the list.
		if (!Radio76228_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio76228_track_types, R.array.Radio76228_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 while restoring track-info state and one day otherwise: 24 × 60
				// × 60 × 1000 = 86,400,000 ms, passed as the max-age extra.
				long recentEnough = showingTrackInfo || skipLoad ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylist(recentEnough);
			} else {
				// playlist is still null at this point, so getPlaylistMode falls back to the
				// service's mode or to SEQUENTIAL.
				playlist = new PlaylistBuilder(this)
				.setPath("Radio76228/radio_playlist_403249_260045_76228")
				.setTracks(this, R.array.Radio76228_track_files, R.array.Radio76228_track_titles, R.array.Radio76228_track_descriptions, R.array.Radio76228_track_types)
				.setLoadMode(LoadMode.AUTOMATIC)
				.setMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
	
				refreshList(lv);
			}
		} else {
			// The playlist stays null until the manager's broadcast arrives. A fresh start still
			// records whether the refresh item is needed.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio76228_track_types, R.array.Radio76228_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio76228_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		
		// Volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	/**
	 * statusText is set first, so it is saved even when the title view is not in the layout yet.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void setTimeText(String s) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}

	/**
	 * Asks the manager to load the stored JSON list, and the manager answers with PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.action.LOAD", null, this, Radio76228_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76228_playlist.json");
		loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Builds a list with no tracks and parks it in the manager's static slot before the service
	 * starts. It then passes the resource array ids so the manager can fill the list. The spinner
	 * stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio76228_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
		.setPath("Radio76228/radio_playlist_403249_260045_76228")
		.setLoadMode(LoadMode.AUTOMATIC)
		.setMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(getClass().getName())
		.build();
		if (newList != null) {
			Radio76228_PlaylistManager.setPlaylist(newList);

			expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76228_track_files);
			expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76228_track_titles);
			expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76228_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76228_track_types);
			expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76228_playlist.json");
			expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// Without a new list, the current one is shown again after the toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			refreshList(lv);
		}
	}

	/**
	 * Creates the adapter the first time and swaps its playlist on later calls. It then restores
	 * the scroll position that saveListState stored.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76228));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Get the position in the list
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				// Restore it
				getListView().setSelectionFromTop(position, top);
			}
			if (firstStart && playlist != null && audioService != null) {
				boolean playlistIsLoaded = playlist.isSame(audioService.getPlaylist());
				// This reads as isStopped(), or isIdle() and not this list. A stopped service
				// always gets track 0, while an idle one gets it only when it holds another
				// playlist.
				if (audioService.isStopped() || audioService.isIdle() && !playlistIsLoaded) {
					int index = 0;
					playTrack(index);
				}
				// firstStart is cleared only here, so auto-play waits until both the playlist and
				// the service are present.
				firstStart = false;
			}
		}
	}

	/**
	 * The result is compared by reference with LoadResult.empty(). Only a real stream status produces
	 * the status block.
	 */
	void fillTrackInfo(AudioItem item, LoadResult result) {
		if (result != null && result != LoadResult.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title follows the item title after a blank line, for example
			// "Station", blank line, "Song".
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The status reads online for any nonzero stream status. It then lists current and
			// unique listeners, peak, max and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							result.getCurrentListeners(), result.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners, result.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate, result.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hands newList to the bound service. When the service's playlist is neither this list nor the
	 * same playlist as newList, the service is left alone. Otherwise the service's track is
	 * carried into newList and its player state is copied.
	 */
	void syncPlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.debugDump();
				if (!current.isIdentical(playlist)) {
					if (!current.isSame(newList)) {
						// A different playlist is playing, so the service keeps it and receives
						// nothing.
						return;
					}
					// keep the track the service is on selected in the new list
					int index = current.getCurrentTrack();
					// The service's index is kept only when it still names the service's current
					// item. Otherwise the item is searched for in newList, then its URL. No
					// current item gives -1, which isValidIndex rejects.
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newList.indexOfItem(currentItem);
							if (index == -1) {
								index = newList.indexOfUri(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newList.isValidIndex(index)) {
						newList.setCurrentTrack(index);
					}
				}
				// The service state is copied into newList before the service receives the list.
				newList.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	/**
	 * The adapter must already be set, since the item is read from it. The service first gets this
	 * playlist and then a play intent carrying the track index.
	 */
	void playTrack(int position) {
		AudioItem clicked = null;
		if (playlist != null) {
			playlist.setCurrentTrack(position);
		}
		clicked = (AudioItem) getListAdapter().getItem(position);
		if (clicked != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setResumeIfPaused(false);
			Intent startAudioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startAudioIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", position);
			startService(startAudioIntent);
			// Cleared so that the next updateNowPlaying rewrites the title.
			trackTitleView = null;
			// When not bound, the activity binds with the same intent. When already bound, it
			// refreshes the controls at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(startAudioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * The manager reads the playlist from its static slot, so the slot is set before the SAVE
	 * request. The PLAYLIST_SAVED reply is ignored.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.action.SAVE", null, this, Radio76228_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76228_playlist.json");
		Radio76228_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * One Toast is reused for every message, and a null or empty message shows nothing.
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
	 * Share is kept only when shareEnabled is set, and refresh only when needRefreshAction is set.
	 * A spinner requested earlier is shown now that the refresh item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The shuffle cases leave result false, so the item is also passed to ActionBarHelper and to
	 * super. The repeat cases consume the item only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the expansion replaces the list.
			saveListState();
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		if (!result && (ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item))) {
			result = true;
		}
		return result;
	}

    /**
     * Stores the first visible row and its pixel offset, which refreshList restores, plus the
     * player state and the current track. commit writes synchronously.
     */
    private void saveListState() {
        // Save ListView state @ onPause
        int position = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

	/**
	 * When the refresh item exists, the spinner takes its place. Otherwise the flag asks
	 * onCreateOptionsMenu to show the spinner once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Returns true only for a non-null value that differs from lastHtml, so null gives false.
	 */
	boolean isNewHtml(String html) {
		if (html != null && !html.equals(lastHtml)) {
			return true;
		}
		return false;
	}

	/**
	 * Prefers the service's now-playing text, plus the item URL when shareWithUri is set. Without
	 * a service track it describes the local current item. Empty text falls back to the app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlaying);
				text = nowPlaying;
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shareWithUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + currentItem.getUrl();
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentTrack();
			if (index != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				text = describeItem(audioItem);
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a stream and, for a ringtone, that the device has a phone. Only then is
	 * SetRingtoneService started, and its result goes to SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int soundType) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null) {
				if (item.getTrackType().isStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
				} else if (!hasPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent setIntent = new Intent(this, SetRingtoneService.class);
					setIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
					setIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
					setIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(setIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Title "Song", artist "A" and track "3" give "Song (A, 3)". A shared filename is appended
	 * after a space. With no title, the filename alone is used. Non-empty text is wrapped in
	 * listening_to, and empty text is returned as it is.
	 */
	private String describeItem(AudioItem item) {
		String filename = "";
		if (item != null) {
			String name = item.getTitle();
			if (name != null && name.length() > 0) {
				filename = item.getTitle();
				String artist = item.getArtist();
				String album = item.getAlbum();
				// The third part comes from the item's year.
				String track = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveTrack = (track != null && track.length() > 0);
				if (haveArtist || haveAlbum || haveTrack) {
					filename += " (";
					if (haveArtist) {
						filename += artist;
						if (haveAlbum) {
							filename += ", ";
							filename += album;
						}
						if (haveTrack) {
							filename += ", ";
							filename += track;
						}
					} else if (haveAlbum) {
						filename += album;
						if (haveTrack) {
							filename += ", ";
							filename += track;
						}
					} else if (haveTrack) {
						filename += track;
					}
					filename += ")";
				}
				if (item.shareWithUri()) {
					if (filename.length() > 0) {
						filename += " ";
					}
					filename += item.getUrl();
				}
			} else {
				// An untitled item uses its URL, without the shareWithUri check. A null or empty
				// URL gives empty text.
				filename = item.getUrl();
				if (filename == null || filename.length() == 0) {
					filename = "";
				}
			}
		}
		if (filename.length() > 0) {
			filename = getString(R.string.listening_to, filename);
		}
		return filename;
	}

	/**
	 * Applies the mode to the service and to the local list, and stores it under REPEAT_MODE,
	 * which the repeat toggle in onClick reads back. Menu callers pass no message, so no toast
	 * appears for them.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
			
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The service's playlist gets the mode even when it is not this screen's list, and the mode is
	 * stored under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setMode(mode);
		}
		Playlist audioList = audioService != null ? audioService.getPlaylist() : null;
		if (audioList != null) {
			audioList.setMode(mode);
		}
			
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Returns the local playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Play, pause and stop go to the service only when it is bound. Prev and next go to the
	 * service when it is playing this list; otherwise they move the local selection and redraw the
	 * rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist first, so play starts this list at its
					// current track, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startAudioIntent = new Intent(audioService.getPlayAction(), null, Radio76228.this, audioService.getClass());
					startAudioIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
					startAudioIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
					startService(startAudioIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startAudioIntent = new Intent(audioService.getPauseAction(), null, Radio76228.this, audioService.getClass());
					startService(startAudioIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent startAudioIntent = new Intent(audioService.getStopAction(), null, Radio76228.this, audioService.getClass());
					startService(startAudioIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent startAudioIntent = new Intent(audioService.getPrevAction(), null, Radio76228.this, audioService.getClass());
					startService(startAudioIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent startAudioIntent = new Intent(audioService.getNextAction(), null, Radio76228.this, audioService.getClass());
					startService(startAudioIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				PlaylistMode current = getPlaylistMode();
				if (current == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The cycle follows the stored mode, not the playlist: OFF goes to ONE_TRACK,
				// ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF. valueOf throws if the
				// stored name is not a RepeatMode constant.
				RepeatMode current = RepeatMode.OFF;
				SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE);
				if (settings != null) {
					current = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				}
				switch (current) {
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
	 * Clears the load state and posts the display to the handler, so the dialog work runs on the
	 * thread that created the activity.
	 */
	void applyTrackInfo(AudioItem item, LoadResult result) {
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Radio76228ShowTrackInfoRunnable(this, item, result));
		}
	}

	/**
	 * Binds only when the activity is neither bound nor binding. Each receiver is created and
	 * registered once per start, since onStop nulls them. The final updateNowPlaying refreshes the
	 * controls after registration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlaybackMode(this);

		if (!serviceBound) {
			if (!serviceBinding) {
				serviceBinding = true;
				Intent startVideoIntent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, Radio76228.this, AudioService.class);
				startVideoIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
				bindService(startVideoIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
			iFilter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio76228$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio76228$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.mivorio.dev260045.app403249.Radio76228.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio76228$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, iFilter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * The playlist is saved unless the manager is already saving or expanding. Unbinding also
	 * covers a bind that is still pending, and both flags are reset so onStart binds again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio76228_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An EXPANDED status from the manager starts a new expansion, while SAVED reloads the list
	 * with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus result = Radio76228_PlaylistManager.getStatus(this);
			if (result == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (result == PlaylistStatus.SAVED) {
				// check again for new tracks
				long recentEnough = 24 * 60 * 60 * 1000;
				loadPlaylist(recentEnough);
			}
		}
	}

	/**
	 * Cancels any metadata load and drops the service reference. The background image's drawables
	 * are cleared before the view reference is dropped.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;
		stopProgressTimer();
	
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause, ready for refreshList.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then cleared, so later resumes keep the current
		// scroll.
		if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// onRestoreInstanceState runs before onResume, which applies this state.
		listState = inState.getParcelable("listState");
	}

	/**
	 * The keys match the ones onCreate reads. The dialog's scroll offset is captured only while
	 * the track-info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * For track info, each optional section (artist, album, year, status and description) shows
	 * with its heading and divider only when its text is non-empty. Otherwise all three are
	 * hidden.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {

					// An empty title falls back to track_has_no_title.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that the scroll happens after the new text is laid out.
							scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
			// Starts the load for pendingItem each time the progress dialog is shown, and keeps
			// the task in loadTask so that onDestroy can cancel it.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isStream()) {
					// for a stream, load the server's status page unless it is the one already seen
					if (isNewHtml(item.getUrl())) {
						pendingItem = item;
						TrackLoadCallback callback = new TrackLoadCallback(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						loadTask = task;
						task.execute(item.getUrl());
					} else {
						// A URL equal to lastHtml gets the empty result at once, so fillTrackInfo
						// adds no status block.
						applyTrackInfo(item, LoadResult.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback5 decodeCallback = new TrackInfoCallback5(this, item);
					if (item.isAsset()) {
						AssetLoadTask loadTask2 = new AssetLoadTask(decodeCallback);
						loadTask = loadTask2;
						try {
							String filename = item.getUrl();
							String directoryName = playlist != null ? playlist.getAudioFolder() : null;
							// With a folder "audio" and a URL "a.mp3", the asset opened is
							// "audio/a.mp3". With no folder, the URL is used as it is.
							if (directoryName != null && !"".equals(directoryName)) {
								filename = directoryName + "/" + filename;
							}
							loadTask2.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							// An asset that cannot be opened clears the load state and posts the
							// error runnable.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this));
							}
						}

					} else {
						MetadataTask task = new MetadataTask(decodeCallback);
						loadTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// With no item to look up, the no-info runnable is posted instead.
				if (handler != null) {
					handler.post(new Radio76228NoTrackInfoRunnable(this));
				}
			}
			break;
		}

	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The framework creates each dialog once and onPrepareDialog refills it on every show, so
	 * trackInfoView is kept for that.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new DismissListener(this));
			builder.setOnCancelListener(new CancelLoadListener2(this));
			dialog = builder.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
			break;

		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Each entry's item id is the list position and its group id picks the action, and
	 * onContextItemSelected reads both back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem clicked = playlist.getItem(position);
			if (clicked != null) {
				menu.setHeaderTitle(clicked.getTitle());
				// The track-info entry appears only when the row has an item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The group id chooses the action, and the item id gives the list position, shifted by
	 * listOffset.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int type = menuItem.getItemId();
		if (type == -1) {
			return super.onContextItemSelected(menuItem);
		}

		int position = listOffset + type;
		switch (menuItem.getGroupId()) {
		// Each sound case checks its flag again before calling setAsSound.
		case 1:
			if (ringtoneAllowed) {
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationAllowed) {
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmAllowed) {
				setAsSound(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			if (shareAllowed) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem originItem = playlist.getItem(position);
					if (originItem != null) {
						String text = describeItem(originItem);
						// Uses the same fallback as createShareIntent when the description is
						// empty.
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
			break;
		case 6:
			if (playlist != null) {
				AudioItem pendingItem = playlist.getItem(position);
				if (pendingItem != null) {
					pendingItem.getTrackType().isStream();
					this.pendingItem = pendingItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;

		// Groups 11 and 12 download a downloadable, non-stream track, with and without autoplay.
		// They use the bound cache service, or a start intent when it is not bound.
		case 11: {
			AudioItem pendingItem = playlist != null ? playlist.getItem(position) : null;
			if (pendingItem != null && pendingItem.isDownloadable() && !pendingItem.getTrackType().isStream()) {
				AudioCacheService service = audioCacheService;
				if (service != null) {
					service.download(pendingItem.getUrl(), false, true);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", pendingItem.getUrl());
					downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
					startService(downloadIntent);
				}
			}
			break;
		}

		case 12: {
			AudioItem pendingItem = playlist != null ? playlist.getItem(position) : null;
			if (pendingItem != null && pendingItem.isDownloadable() && !pendingItem.getTrackType().isStream()) {
				AudioCacheService service = audioCacheService;
				if (service != null) {
					service.download(pendingItem.getUrl(), false, false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", pendingItem.getUrl());
					downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
			}
			break;
		}

		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem pendingItem = playlist.getItem(position);
				if (pendingItem != null) {
					audioCacheService.cancelDownload(pendingItem.getUrl());
				}
			}
			break;

		// Groups 14 and 15 both play the track at this position.
		case 14:
			playTrack(position);
			break;

		case 15:
			playTrack(position);
			break;

		// Pause and stop act only when this row is the current track of the playlist the service
		// is playing.
		case 16:
			if (audioService != null && playlist != null
					&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
				audioService.refresh();
				audioService.setResumeIfPaused(false);
				Intent startAudioIntent = new Intent(audioService.getPauseAction(), null, Radio76228.this, audioService.getClass());
				startService(startAudioIntent);
			}
			break;

		case 17:
			if (audioService != null && playlist != null
					&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
				audioService.refresh();
				audioService.setResumeIfPaused(false);
				Intent startAudioIntent = new Intent(audioService.getStopAction(), null, Radio76228.this, audioService.getClass());
				startService(startAudioIntent);
			}
			break;

		// Resets the stored position for the track to 0. When the row is the service's current
		// track, the service's resume position is cleared too. Rows redraw only when something was
		// reset.
		case 18:
			if (audioService != null && playlist != null) {
				boolean needUpdate;
				if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
					audioService.refresh();
					audioService.setResumeIfPaused(false);
					audioService.clearResumePosition();
					if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getTrackKey(position), 0);
					}
					needUpdate = true;
				} else if (audioCacheService != null) {
					audioCacheService.putInt(playlist.getTrackKey(position), 0);
					needUpdate = true;
				} else {
					needUpdate = false;
				}
				if (needUpdate) {
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			}
			break;

		// Deletes the cached file through the bound service, or with a DELETE intent when it is
		// not bound.
		case 19: {
			AudioItem pendingItem = playlist != null ? playlist.getItem(position) : null;
			if (pendingItem != null) {
				AudioCacheService service = audioCacheService;
				if (service != null) {
					service.deleteCachedFile(pendingItem.getUrl());
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", pendingItem.getUrl());
					startService(downloadIntent);
				}
			}
			break;
		}

		default:
			return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

}
