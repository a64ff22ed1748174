/*
 * Runs the radio station list screen. It builds or loads the playlist, shows it in a list, and
 * drives the bound audio service through start-service intents for play, pause, stop, next and
 * previous. An expandable playlist is loaded or expanded by the playlist manager service, whose
 * results reach the playlist manager receiver. Otherwise onCreate builds the playlist straight
 * from resource arrays. onStart binds the audio service and registers three receivers that update
 * the title, time, seek bar and buttons, and onStop unbinds and unregisters them. Track info comes
 * from asynchronous loaders started in onPrepareDialog, and shuffle and repeat settings are stored
 * in shared preferences and pushed to both playlists.
 */
package com.mivorio.dev260045.app403249;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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

public class Radio76211 extends SherlockListActivity implements android.view.View.OnClickListener {
	
    /**
     * Shared by all instances; only used in onCreate to resolve the action bar theme.
     */
    private static ThemeHelper themeProvider = new ThemeHelper();
    
    private static boolean enabled = true;
    
    /**
     * Keys into the activity's private preferences. savePlaybackState writes all four, and
     * updateListAdapter reads back the two list keys.
     */
    private final static String PLAYER_STATE_KEY = "playerState";
    private final static String CURRENT_TRACK_KEY = "currentTrack";
    private final static String LIST_INDEX_KEY = "listIndex";
    private final static String LIST_TOP_KEY = "listTop";
    
    /**
     * File name given to the playlist manager with every LOAD, EXPAND and SAVE intent.
     */
    public final static String PLAYLIST_FILENAME = "Radio76211_playlist.json";
    
    /**
     * Path given to each PlaylistBuilder in this class.
     */
    private final static String PLAYLIST_SAVE_PATH = "Radio76211/radio_playlist_403249_260045_76211";
    
    /**
     * Dialog ids for showDialog. TRACK_INFO_DIALOG shows the gathered info. GET_TRACK_INFO is the
     * progress dialog whose preparation starts the loader.
     */
    static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int GET_TRACK_INFO = 3;
    
    /**
     * Bundle key under which pendingItem is saved, so a track info request can be restored after
     * recreation.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeIndex = -1;

    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlaybackMode streamType = PlaybackMode.STREAM;
    
    private Toast toast = null;
    
    /**
     * True while the track info dialog is meant to be open. The dialog's OK and cancel handlers
     * reset it, and it is saved across recreation.
     */
    boolean showingTrackInfo;
	 private View trackInfoView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    SeekBar seekBar;
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The playlist shown in the list. The playlist manager receiver replaces it. Comparing it with
     * the service's playlist through isSame decides whether this screen's controls act on
     * playback.
     */
    Playlist playlist;
    CacheStore playlistTask;
    /**
     * True when the playlist must be built by the playlist manager rather than straight from
     * resources; saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Texts the track info dialog shows. setTrackInfo fills them, onSaveInstanceState saves them,
     * and the dialog clears them when it closes.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	 /**
	  * Saved scroll offset of the track info description, restored by a posted smoothScrollTo.
	  */
	 int trackInfoScrollY;
	 /**
	  * hasNewInfo compares it with a live stream's URL. Being volatile, a value written on another
	  * thread is seen by the UI thread.
	  */
	 volatile String lastInfoHtml;
    /**
     * Item whose info is being loaded. It is set before showDialog(GET_TRACK_INFO) and cleared by
     * showTrackInfo or by a failed asset open.
     */
    AudioItem pendingItem;
    /**
     * Refresh action item. It is null while the options menu is unbuilt or has no refresh entry,
     * and showRefreshProgress then falls back to progressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before refreshItem existed, so onCreateOptionsMenu can
     * apply it.
     */
    private boolean progressWhenReady;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with no_track, and it is saved
     * across recreation.
     */
    String statusText;
    /**
     * Bound audio service, or null before the connection is made and after onDestroy; callers
     * check it before each use.
     */
    AudioService audioService = null;
    /**
     * Download cache service. When it is null, the context menu actions fall back to start-service
     * intents.
     */
    AudioCacheService cacheService = null;
    boolean cacheServiceBound;
    
    /**
     * Running track info task, cancelled in onDestroy.
     */
    Cancellable infoLoader;
    
    /**
     * Together with bindRequested, keeps onStart from binding twice and tells onStop whether to
     * unbind.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * True only on a fresh launch. updateListAdapter uses it once to auto-play the first track,
     * then clears it.
     */
    boolean initialLoad;
    private Radio76211$AudioServiceReceiver audioReceiver;
    private Radio76211$SetRingtoneReceiver ringtoneReceiver;
    private Radio76211$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio76211CacheRefreshTask refreshTask;
    
    /** Offset of list positions into the playlist */
    private int listOffset;

	/**
	 * Switches for the context menu entries and the share menu item. Of these only shareEnabled
	 * starts true, and onContextItemSelected checks each switch again before acting.
	 */
	private boolean alarmEnabled = false; 
	private boolean notificationEnabled = false; 
	private boolean ringtoneEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
    boolean debugMode = false;
	
    /**
     * Created while the activity is constructed, so posted runnables run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * Set when the activity is retained for a configuration change, cleared in onPause.
     */
    private boolean configChanging;
    
    /** Display rotation when the activity was created */
    private int displayRotation = -1;
    
    @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * LifecycleHelper sees the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		 LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons and the shuffle and repeat indicators by view id; a null view
	 * is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				// Resume playing (non-playlist)
				if (audioService != null) {
					// The service is first pointed at this playlist so that play starts from this
					// list's current track, or from index 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
					intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				// Pause playing (non-playlist) 
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				// Stop playing (non-playlist)
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Advance to previous song
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) { // Not playing, but have a list that we can navigate
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (viewId == R.id.next) {
				// Advance to next song
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) { // Not playing, but have a list that we can navigate
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles the two modes; any mode other than SEQUENTIAL switches to SEQUENTIAL.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the
				// current mode from the preference setRepeatMode writes. valueOf throws if the
				// stored name is not the name of a RepeatMode constant.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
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
	 * Item ids carry the list row and group ids select the action, as set in onCreateContextMenu.
	 * The row is shifted by listOffset to index the playlist, so row 3 with an offset of 2 acts on
	 * playlist index 5.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean handled = false;

        int listPosition = item.getItemId();
        // An id of -1 is not treated as a row and is passed to the superclass.
        if (listPosition != -1) {
            listPosition += listOffset;
	        switch (item.getGroupId()) {
	        case 1: // Set as ringtone
	        	// The enable switch is checked again here, and a disabled action is still reported
	        	// as handled.
	        	if (ringtoneEnabled) {
	        		setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	handled = true;
	        	break;
	        case 2: // Set as notification sound
	        	if (notificationEnabled) {
		        	setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	handled = true;
	        	break;
	        case 3: // Set as alarm sound
	        	if (alarmEnabled) {
		        	setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
	        	}
	        	handled = true;
	        	break;
	        case 4: // Share
	        	if (shareEnabled) {
					Intent share = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(listPosition);
						if (item2 != null) {
							// An empty formatted text is replaced by listening_to with the app
							// name.
							String nowPlayingText = formatNowPlaying(item2);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
					if (share != null) {
						startActivity(share);
					}
	        	}
	        	handled = true;
	        	break;
	        case 6: // Track info
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(listPosition);
		        	if (audioItem != null) {
		        		audioItem.getTrackType().isLiveStream();
	        			// onPrepareDialog reads pendingItem to start the loader, so it must be set
	        			// before showDialog.
	        			pendingItem = audioItem;
	        			showDialog(GET_TRACK_INFO);
		        	}
	        	}
	        	handled = true;
	        	break;
	        case 11: // Download and play
	        	{
	        		if (playlist != null) {
	        			AudioItem audioItem = playlist.getItem(listPosition);
	        			// Only downloadable, non-live items are fetched. Without a bound cache
	        			// service, the request goes to AudioCacheService as a DOWNLOAD intent with
	        			// AUTOPLAY true.
	        			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
	    	        		if (cacheService != null) {
	    	        			cacheService.download(audioItem.getUrl(), false, true);
	    	        		} else {
	    	    				Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", 
	    	    											null, 
	    	    											getApplicationContext(), 
	    	    											AudioCacheService.class);
	    	    				intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
	    	    				intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
	    	    				startService(intent);
	    	        		}
	        			}
	        		}
	        	}
	        	handled = true;
	        	break;
	        case 12: // Download without playing
	        	{
	        		if (playlist != null) {
	        			AudioItem audioItem = playlist.getItem(listPosition);
	        			// Same as the entry above, but the flag passed and the AUTOPLAY extra are
	        			// false.
	        			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
	    	        		if (cacheService != null) {
	    	        			cacheService.download(audioItem.getUrl(), false, false);
	    	        		} else {
	    	    				Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", 
	    	    											null, 
	    	    											getApplicationContext(), 
	    	    											AudioCacheService.class);
	    	    				intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
	    	    				intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
	    	    				startService(intent);
	    	        		}
	        			}
	        		}
	        	}
	        	handled = true;
	        	break;
	        case 13: // Cancel download
	        	{
	        		// Cancelling needs the bound cache service; there is no intent fallback as the
	        		// download and delete entries have.
	        		if (playlist != null && cacheService != null) {
	        			AudioItem audioItem = playlist.getItem(listPosition);
	        			if (audioItem != null) {
	        				cacheService.cancelDownload(audioItem.getUrl()); 
	        			}
	        		}
	        	}
	        	handled = true;
	        	break;
	        case 19: // Delete downloaded file
	        	{
	        		if (playlist != null) {
	        			AudioItem audioItem = playlist.getItem(listPosition);
	        			if (audioItem != null) {
	    	        		if (cacheService != null) {
	    	        			cacheService.deleteCachedFile(audioItem.getUrl());
	    	        		} else {
	    	    				Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", 
	    	    											null, 
	    	    											getApplicationContext(), 
	    	    											AudioCacheService.class);
	    	    				intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
	    	    				startService(intent);
	    	        		}
	        			}
	        		}
	        	}
	        	handled = true;
	        	break;
	        case 14: // Play now
	        	{
        			// Play now and play later both start the track at once through playTrack.
        			playTrack(listPosition);
	        	}
	        	handled = true;
	        	break;
	        case 15: // Play later
	        	{
        			playTrack(listPosition);
	        	}
	        	handled = true;
	        	break;
	        case 16: // Pause
	        	{
	        		if (audioService != null) {
	        			if (playlist != null) {
	        				// Pause acts only when the row is the current track of the service's
	        				// own playlist. The service is refreshed and told not to resume before
	        				// the pause intent is sent.
	        				if (playlist.isSame(audioService.getPlaylist())) {
	        					if (playlist.isCurrentTrack(listPosition)) {
	        						audioService.refresh();
	        						audioService.setResumeIfPaused(false);
	        						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	        						startService(intent);
	        					}
	        				}
	        			}
	        		}
	        	}
	        	handled = true;
	        	break;
	        case 17: // Stop
	        	{
	        		if (audioService != null) {
	        			if (playlist != null) {
	        				if (playlist.isSame(audioService.getPlaylist())) {
	        					if (playlist.isCurrentTrack(listPosition)) {
	        						audioService.refresh();
	        						audioService.setResumeIfPaused(false);
	        						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        						startService(intent);
	        					}
	        				}
	        			}
	        		}
	        	}
	        	handled = true;
	        	break;
	        case 18: // Rewind
	        	{
	        		if (audioService != null) {
	        			if (playlist != null) {
	        				// Rewind clears the service's resume position when the row is the
	        				// playing track. Whenever the cache service is bound, it also stores 0
	        				// under the track's key. Either change redraws the list.
	        				boolean needNotifyChanged = false; 
	        				if (playlist.isSame(audioService.getPlaylist())) {
	        					if (playlist.isCurrentTrack(listPosition)) {
	        						audioService.refresh();
	        						audioService.setResumeIfPaused(false);
	        						audioService.clearResumePosition();
	        						needNotifyChanged = true;
	        					}
	        				}
	        	        	if (cacheService != null) {
	        	        		cacheService.putInt(
	        	        				playlist.getTrackKey(listPosition), 0);
	        	        		needNotifyChanged = true;
	        	        	}
	        	        	if (needNotifyChanged) {
	        					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	        					if (listAdapter != null) {
	        						listAdapter.notifyDataSetChanged();
	        					}
	        	        	}
	        			}
	        		}
	        	}
	        	handled = true;
	        	break;
	        default:
	        	handled = super.onContextItemSelected(item);
	        }
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the views, restores saved dialog and refresh state, then gets the playlist either
     * straight from resources or through the playlist manager. Service binding and receivers are
     * left to onStart.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is inflated with the radio layout, and the stub is hidden when
		// inflation returns null.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With an inflated id of -1, the inflated root keeps whatever id its own layout gives
			// it.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
	            String titleColorString = "#bebebe";
	            final TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
	            if (trackTitleView != null) {
	            	// parseColor throws IllegalArgumentException for a malformed string, which
	            	// leaves the layout's color in place.
	            	try {
	            		trackTitleView.setTextColor(Color.parseColor(titleColorString));
	            	} catch (IllegalArgumentException e) {
	            		// Keep the default color
	            	}
	            }
			}
		}
	        
	    // Each button is looked up only if it is not cached yet, then wired to onClick.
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

	    if (themeIndex == -1) {
		   themeIndex = ActionBarHelper.getThemeId(this);
	    }
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {	
		   ActionBarHelper.setup(actionBar, false, themeProvider.resolve(this, "classic"));	
		   ActionBarHelper.applyTheme(this, actionBar, themeIndex); 
	    }
    	
        ListView listview = getListView();   
        
        // Registering the list routes long presses to onCreateContextMenu.
        registerForContextMenu(listview);

        // add background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null){
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76211_background_image);
	    }
        
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	backgroundFrosting.setBackgroundColor(2134061875);
        }
        
        boolean trackInfoRequested;
        // On recreation, the track info fields, title and refresh flags come back from the bundle.
        // A pending item or an open dialog counts as a track info request.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastInfoHtml = savedInstanceState.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastInfoHtml;
        	pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
        	trackInfoRequested = pendingItem != null ? true : showingTrackInfo;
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
        	
        	progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	trackInfoRequested = false;
        }
        // initialLoad is true only when there is no saved state, that is, on a fresh launch.
        initialLoad = savedInstanceState == null;

        // The playlist is obtained here only if the manager is neither loading nor expanding.
        // Otherwise the running job reports through the playlist manager receiver.
        if (!Radio76211_PlaylistManager.isLoadingOrExpanding(this)) {
	    	// Get the playlist
	    	playlistExpandable = Playlist.isExpandable(
	    			this, R.array.Radio76211_track_types, R.array.Radio76211_track_files);
	    	if (playlistExpandable) {
	    		// Load it from the saved copy
	    		needRefreshAction = true;
	    		// A saved copy up to 24 hours old is accepted unless track info is showing or was
	    		// requested, in which case a max age of 0 is passed.
	    		long maxAge = !showingTrackInfo && !trackInfoRequested ? 86400000 : 0; // 24 hours 
	    		loadPlaylist(maxAge);
	    	} else {
	    		// Load the playlist from resources
	    	    playlist = new PlaylistBuilder(this)
	    		    .setPath(PLAYLIST_SAVE_PATH)
					.setTracks(this, 
							R.array.Radio76211_track_files, 
							R.array.Radio76211_track_titles, 
							R.array.Radio76211_track_descriptions, 
							R.array.Radio76211_track_types)
				    .setLoadMode(LoadMode.AUTOMATIC)
				    .setMode(getPlaylistMode())
				    .setRepeatMode(RepeatMode.OFF)  
				    .setOwnerClass(this.getClass().getName())
				    .build();
	    		// Create the list adapter
	    		updateListAdapter(listview); 
	    	}
        } else {
        	// While a manager job runs, only a fresh launch works out expandability again; a
        	// recreated activity keeps the flags read from the bundle.
        	if (savedInstanceState == null) {
        		// Activity not being resurrected
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio76211_track_types, R.array.Radio76211_track_files);
	        	needRefreshAction = playlistExpandable;
        	}
        	// An expansion in progress shows the refresh spinner, deferred through
        	// progressWhenReady if the menu is not built yet.
        	if (Radio76211_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ServiceHelper.init(this);
        
        // Records the display rotation at creation time.
        Display display = ((WindowManager)getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
    
	}
    
    /**
     * Builds the long-press menu for a list row. The unshifted row position becomes the item id
     * and the group id names the action. Rows outside the playlist get no entries; a row whose
     * item is null gets only the generic header and the optional sound and share entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Open the correct context menu.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The row is shifted by listOffset before it is checked against the playlist, as
        // onContextItemSelected does.
        int listPosition = info.position + listOffset;
        // Is this operation valid in current context?
        if (playlist != null && playlist.isValidIndex(listPosition)) {
        	AudioItem audioItem = playlist.getItem(listPosition);
        	if (audioItem != null) {
        		menu.setHeaderTitle(audioItem.getTitle());
        		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	// The ringtone entry also needs a phone radio, as checked by hasTelephony.
        	if (ringtoneEnabled && hasTelephony()) {
        		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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
    
	/**
	 * Creates dialogs by id for showDialog. The track info dialog inflates a fresh trackInfoView
	 * that onPrepareDialog then fills.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		switch (dialogId) 
		{
		case ABOUT_DIALOG: 		return AboutDialogFactory.createAboutDialog(this);
		case TRACK_INFO_DIALOG:
			AlertDialog.Builder builder;
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)			   
							.setView(trackInfoView) 
							.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
								// OK and cancel both clear the stored info and remove the dialog,
								// so the next showDialog builds it from scratch rather than
								// reusing it.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showingTrackInfo = false;
									trackInfoTitle = null;
									trackInfoAlbum = null;
									trackInfoArtist = null;
									trackInfoYear = null;
									trackInfoShoutcast = null;
									trackInfoDescription = null;
									trackInfoScrollY = 0;
									removeDialog(TRACK_INFO_DIALOG);
								}
			});
			builder.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
					trackInfoTitle = null;
					trackInfoAlbum = null;
					trackInfoArtist = null;
					trackInfoYear = null;
					trackInfoShoutcast = null;
					trackInfoDescription = null;
					trackInfoScrollY = 0;
					removeDialog(TRACK_INFO_DIALOG);
				}
			});
			return builder.create();
			
		// Only a spinner is built here; onPrepareDialog starts the loader each time this dialog is
		// shown.
		case GET_TRACK_INFO: 
			ProgressDialog progressDialog =  new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			return progressDialog;
		}
		return super.onCreateDialog(dialogId);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {		
    	
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// With the share menu switched off, the share item from the first menu is removed. When it
		// is on, the provider gets the intent built from the current track.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					// Get the share intent
					final Intent shareIntent = buildShareIntent(); 
					share.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
        
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
	        refreshItem = menu.findItem(R.id.refresh);
	        if (progressWhenReady) {
	        	showRefreshProgress();
	        }
		} else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
		}
        
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Cancels the info loader, stops blinking and drops the progress callback, the service
	 * reference and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService; 
		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}
		pendingItem = null;
		this.audioService = null;
		stopBlinking();
		if (timeCurrentView != null) {
			// progressUpdater is posted on timeCurrentView, so it has to be removed from that same
			// view.
			timeCurrentView.removeCallbacks(progressUpdater);
		}

        if (backgroundImage != null){
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
	    }
    }

	/**
	 * Tapping a row plays the row's position shifted by listOffset; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(android.widget.ListView l, android.view.View v, int position, long id) {
	    int listPosition = position + listOffset;
	    if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Starts the playlist manager's LOAD action for the saved playlist file, passing maxAge in
	 * milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.action.LOAD", 
				null, 
				this, 
				com.mivorio.dev260045.app403249.Radio76211_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
	}
	
	/**
	 * Creates the adapter on first use or gives the existing one the current playlist, then
	 * restores the saved scroll position. On the first load after a fresh launch it may start
	 * track 0.
	 */
	void updateListAdapter(ListView listview) {
		if (listview != null) {
		    if (getListAdapter() == null) {
		    	setListAdapter(new PlaylistAdapter(this, 
		    					    playlist, 
		    					    R.layout.audio_list_row_radio76211));
		    } else {
		    	PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
		    	if (playlistAdapter != null) {
		    		playlistAdapter.setPlaylist(playlist);
		    	}
		    }
		    // Restore list state
		    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
		        int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
		        int listTop = prefs.getInt(LIST_TOP_KEY, 0);
		        getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (initialLoad && playlist != null && audioService != null) {
        		boolean listIsPlaylist = playlist.isSame(audioService.getPlaylist());
        		// && binds tighter than ||. An idle service alone is enough, while a stopped one
        		// counts only if its playlist is not this one.
        		if (audioService.isIdle() || audioService.isStopped() && !listIsPlaylist) {
        			playTrack(0);
        		}
		        // Cleared only inside this branch, so a call made before the service binds can
		        // still auto-play once later.
		        initialLoad = false;
			}
		}
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
		switch (item.getItemId()) {

	      case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
	    	  	handled = true;
	    	  	break;
    	  	case R.id.refresh:
    	  		{
    	  			// The list position and playlist state are saved before the expansion replaces
    	  			// the playlist.
    	  			savePlaybackState();
	    	  		expandPlaylist();
					handled = true;
    	  		}
    	  		break;
    	  	case R.id.share:
				final Intent shareIntent = buildShareIntent(); 
				// And start the sub-activity
				startActivity(shareIntent);  
				handled = true;
	    	  	break;
    	  	// The shuffle items pass no message and leave handled false, so ActionBarHelper and
    	  	// the superclass also see them.
    	  	case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    	  	break;
    	  	case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    	  	break;
      	  	case R.id.repeat_mode_off:
    	  		{
					// Repeat items count as handled only when a playlist exists.
					if (playlist != null) {
						setRepeatMode(RepeatMode.OFF, null);
						handled = true;
					}
    	  		}
	    	  	break;
	  	  	case R.id.repeat_mode_single:
	  	  		{
	  	  			if (playlist != null) {
						setRepeatMode(RepeatMode.ONE_TRACK, null);
						handled = true;
	  	  			}
	  	  		}
		      break;
	  	  	case R.id.repeat_mode_all:
		  		{
		  			if (playlist != null) {
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
						handled = true;
		  			}
		  		}
		  		break;
			// This item shows the no_current_track toast in every case.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				toast.show();
				handled = true;
				break;
	    }
       
        // Items not handled above go first to ActionBarHelper, then to the superclass.
        if (!handled) {
                       
        	if (ActionBarHelper.onOptionsItemSelected(this, item)) {
                handled = true;
            }
            else if (super.onOptionsItemSelected(item)) {
                handled = true;
            }
        }
        
        return handled;
    }
 
	/**
	 * Saves the list position and playlist state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}

	/**
	 * Runs each time a managed dialog is about to show. For track info it fills the view built in
	 * onCreateDialog. For the progress dialog it starts the loader for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		case TRACK_INFO_DIALOG:
			if (showingTrackInfo && trackInfoView != null) {
				
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
					
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
					
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}


				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			            if (scrollView != null) {
			                // The scroll is posted so it runs after the dialog has laid out the
			                // description text.
			                scrollView.post(new Runnable() {
			                    public void run() {
			                    	if (scrollView != null) {
				                    	scrollView.smoothScrollTo(0, trackInfoScrollY);
			                    	}
			                    }
			                });
			            }
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
			break;
		// A live stream uses MetadataTask2 unless its URL equals lastInfoHtml, in which case the
		// empty result is shown at once. Other items read tags from an asset file or through
		// MetadataTask.
		case GET_TRACK_INFO:
			if (pendingItem != null) {
				AudioItem audioItem = pendingItem;
				if (audioItem.getTrackType().isLiveStream()) {
					String html = audioItem.getUrl();
	            	if (hasNewInfo(html)) {
	            		pendingItem = audioItem;
	            		Radio76211ResultListener resultListener = new Radio76211ResultListener(this, audioItem);
	            		MetadataTask2 task = new MetadataTask2(resultListener); 
	            		infoLoader = task;
	            		task.execute(new String[]{audioItem.getUrl()});	
	            	} else {
	                    showTrackInfo(audioItem, LoadResult.empty());
	            	}
				} else {
					pendingItem = audioItem;
					Radio76211LoadListener loadListener = new Radio76211LoadListener(this, audioItem);
			           
					if (audioItem.isAsset()) {  
						AssetLoadTask task = new AssetLoadTask(loadListener);
						infoLoader = task;
						try {
							String location = audioItem.getUrl();
							String subdir = playlist != null ? playlist.getAudioFolder() : null;
							// Assets sit under the playlist's audio folder when one is set. For
							// example, folder audio and file a.mp3 open audio/a.mp3.
							if (subdir != null && !"".equals(subdir)) {
								location = subdir + "/" + location;
							}
							AssetFileDescriptor afd = getAssets().openFd(location);
							task.execute(new AssetFileDescriptor[] { afd});
						} catch (IOException e) {
							e.printStackTrace();
			            	infoLoader = null;
							pendingItem = null;
							if(uiHandler != null) {
								uiHandler.post(new Radio76211ShowDetailsRunnable(this, audioItem));
							}
						}
					} else {
						MetadataTask task = new MetadataTask(loadListener);
						infoLoader = task;
						task.execute(new String[]{audioItem.getUrl()});
					}
				}
			} else {
				// With no pending item, a toast runnable is posted instead of loading.
				if(uiHandler != null) {
					uiHandler.post(new Radio76211ToastRunnable(this));
				}
			}
			break;
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

	/**
	 * For expandable playlists, an EXPANDED status starts a new expansion. A SAVED status reloads
	 * the saved copy if it is at most 24 hours old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Radio76211_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Make sure it isn't too old
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // The state read here is applied to the list in onResume.
        listState = savedInstanceState.getParcelable("listState");
	}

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
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
	public Object onRetainNonConfigurationInstance() {
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending info request, the track info texts, the refresh
     * flags and the title. The description's scroll offset is read from the live dialog first, so
     * an open dialog reopens at the same place.
     */
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {   
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingItem != null) {
        	savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastInfoHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Scroll is only captured while the dialog is showing; otherwise the last stored offset is
        // not written.
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
        		savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
       
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start and registers the three receivers if they are not
     * registered yet; onStop undoes both.
     */
    @Override
    protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
	   ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		
		streamType = PodcastPreferences.getPlaybackMode(this);
        
		// bindRequested keeps a second bind from starting while the first connection is still
		// pending.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			final IntentFilter messageFilter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
		    // Calling Intent object category
			messageFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Radio76211$AudioServiceReceiver(this);

			if (audioReceiver != null) {
				// Register the broadcast receiver
				registerReceiver(audioReceiver, messageFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter messageFilter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
			messageFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
		    // Calling Intent object category
			messageFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio76211$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				// Register the broadcast receiver
				registerReceiver(ringtoneReceiver, messageFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter messageFilter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_LOADED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_SAVED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			messageFilter.addAction("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.broadcast.ERROR");
		    // Calling Intent object category
			messageFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio76211$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				// Register the broadcast receiver
				registerReceiver(playlistManagerReceiver, messageFilter);
			}
		}
        // updateNowPlaying does nothing until the connection has set audioService.
        updateNowPlaying();
    }

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio76211_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// An unbind follows any requested bind, covering both the bind in onStart and the one in
		// playTrack.
		if (serviceConnected || bindRequested) {
    		unbindService(audioConnection);
    		serviceConnected = false;
    		bindRequested = false;
    	}
		// Unregister the broadcast receiver
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
	        audioReceiver = null; 
		}
		// Unregister the broadcast receiver
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
	        ringtoneReceiver = null; 
		}
		// Unregister the broadcast receiver
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null; 
		}
		// Null out variables that hold references to Views to allow GC
		trackTitleView = null;
		seekBar = null;
        // The spinner is cleared so that a stale progressWhenReady does not come back on the next
        // menu build.
        hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * The text goes into statusText even when no title view is found, so it is still saved and
	 * compared later.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
    
    /**
     * Records the first visible row and its pixel offset for setSelectionFromTop in
     * updateListAdapter. Row 5 scrolled 12 pixels up stores 5 and -12.
     */
    private void savePlaybackState() {
		 int listIndex = getListView().getFirstVisiblePosition();
	     View view = getListView().getChildAt(0);
	     int listTop = (view == null) ? 0 : view.getTop();
	
		// Save last state
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, listIndex);
				editor.putInt(LIST_TOP_KEY, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentTrack());
				}
				editor.commit();
	        }
		}
    	
    }
	
	/**
	 * True when this screen's playlist is the one the service holds, judged by isSame. The
	 * receivers apply updates only when this holds.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
	}
	
	/**
	 * A null value is never new; any other value that differs from lastInfoHtml is.
	 */
	boolean hasNewInfo(String newInfo) {
		return newInfo != null && newInfo.equals(lastInfoHtml) == false;
	}

	/*
	 * True if the cache service holds a downloaded copy of the given location.
	 */
	boolean isCached(String location) {
		return cacheService != null && location != null && location.length() > 0
				&& new File(cacheService.getPath(location)).exists();
	}

	/**
	 * Sets the current track, then asks the service to play that index. The position also indexes
	 * the list adapter, so the adapter must already be set.
	 */
	void playTrack(final int listPosition) {
		
		if (playlist != null) {
			playlist.setCurrentTrack(listPosition);
		}
	
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(listPosition);
		if (audioItem != null) {
			if (audioService != null) { 
	        	audioService.setPlaylist(playlist);
	        	audioService.refresh();
	        	audioService.setResumeIfPaused(false);
            	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            	intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", listPosition);
        		startService(intent);
	    		
	    		// Dropping the cached title view makes updateNowPlaying take the title from the
	    		// service again.
	    		trackTitleView = null;

	    		// Without a connection yet, the play intent is reused to bind, and onStop unbinds
	    		// it.
	    		if (!serviceConnected) {
	    			bindRequested = true;
	    			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    		} else {
	    			// Refresh to show play data 
	    			updateNowPlaying();
	    		}
	    	}
		}
	}

	/*
	 * Hands a newly loaded playlist to the service, keeping the service's current track if it is still in it.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.debugDump();
				// When the service's list is not identical to this activity's, it is replaced only
				// if it is the same list as the new one, and its current track is carried over.
				if (!oldPlaylist.isIdentical(playlist)) {
					if (!oldPlaylist.isSame(newPlaylist)) {
						return;
					}
					// Try to find track by index
					int updateTrackIndex = oldPlaylist.getCurrentTrack();
					// The old index is kept only if it still names the service's current item.
					// Otherwise that item is searched in the new list, first as an item and then
					// by URL, so a track moved from index 2 to 4 is found at 4.
					if (updateTrackIndex == -1 ||
						!AudioItem.isSameTrack(oldPlaylist.getItem(updateTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							updateTrackIndex = newPlaylist.indexOfItem(currentItem);
							if (updateTrackIndex == -1) {
								// Try for a file name
								updateTrackIndex = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							updateTrackIndex = -1;
						}
					}
					// An index outside the new list, including -1, leaves the new list's current
					// track as it was.
					if (newPlaylist.isValidIndex(updateTrackIndex)) {
						// Only change if index is within new playlist
						newPlaylist.setCurrentTrack(updateTrackIndex);
					}
				}
				// The player state is copied whenever the service already had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Installs an empty playlist as the manager's current one, then starts the EXPAND action with
	 * the resource arrays and SAVE_AFTER_EXPANDING set, and shows the spinner.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				com.mivorio.dev260045.app403249.Radio76211_PlaylistManager.class);
        
		// Build a playlist to pass the expanded list to the service
		Playlist newPlaylist = new PlaylistBuilder(this)
			    .setPath(PLAYLIST_SAVE_PATH)
			    .setLoadMode(LoadMode.AUTOMATIC) 
			    .setMode(getPlaylistMode())
			    .setRepeatMode(RepeatMode.OFF)
			    .setOwnerClass(this.getClass().getName())
			    .build();
		if (newPlaylist != null) {
			Radio76211_PlaylistManager.setCurrentPlaylist(newPlaylist);
	        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76211_track_files);
	        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76211_track_titles);
	        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
	        		R.array.Radio76211_track_descriptions);
	        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76211_track_types);
	        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showRefreshProgress();
		} else {
    		Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
    		toast.show();

    		updateListAdapter(getListView());
		}
	}
	
	/**
	 * Sends the item at index to SetRingtoneService only when external storage is mounted and the
	 * item exists and is not a live stream. A ringtone also needs telephony. Each failed check
	 * shows its own toast.
	 */
	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();  
		
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	// Attempt to set a ringtone using the context menu item
	    	if (playlist != null) {
	    		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
	    		if (item != null) {
	    			if (item.getTrackType().isLiveStream()) {    				
		    			String name = getSoundTypeName(type);
		    			Toast toast = Toast.makeText(
		    								Radio76211.this, 
		    								getString(R.string.unable_to_set_live_stream, name), 
		    								Toast.LENGTH_LONG);
		    			toast.show();
	    			} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
		    			Toast toast = Toast.makeText(
								Radio76211.this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG);
		    			toast.show();
	    			} else {
			        	Intent intent = new Intent(this, SetRingtoneService.class);
			        	// Put the item there
			        	intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
			        	// Put the path there
			        	intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
			        	// Put the type there
			        	intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", type);
			        	startService(intent);
		    		}
	    		} else {
	    			Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
	    			toast.show();
	    		}
	    	} else {
    			Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
    			toast.show();
	    	}
	    }
	    else {
			String name = getSoundTypeName(type);
			Toast toast = Toast.makeText(
			        		Radio76211.this, 
			        		getString(R.string.unable_to_set_no_external_storage, name), 
			        		Toast.LENGTH_LONG);
			toast.show();
	    }
	}

	/**
	 * Any type other than the three RingtoneManager types throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * The playlist travels through the manager's static current playlist, so it must be set before
	 * the SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76211.PlaylistManager.action.SAVE", 
				null, 
				this, 
				com.mivorio.dev260045.app403249.Radio76211_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio76211_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	/**
	 * Applies the mode both to this list and to the service's list, which may differ, then stores
	 * it under PLAYLIST_MODE. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setMode(playlistMode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
	    if (servicePlaylist != null) {
	    	servicePlaylist.setMode(playlistMode);
	    }

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Applies the mode to the service and this list, then stores it under REPEAT_MODE, which
	 * onClick reads to cycle the mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
     * Pause shows and play hides only when playing and this list is the service's; in every other
     * case play shows and pause hides.
     */
    void updatePlayPauseButtons(boolean playing) {
		boolean playingPlaylist = playing && isPlaylistPlaying(); 
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
	    	if (playingPlaylist) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause); 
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
     * audioConnection is used for both bind calls and for the unbind in onStop.
     */
    private ServiceConnection audioConnection = new Radio76211AudioConnection(this);
	private ServiceConnection cacheConnection = new Radio76211CacheConnection(this);
	
	/**
	 * Telephony is assumed when no TelephonyManager is returned; only PHONE_TYPE_NONE reports
	 * false.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}
    
    /**
     * One Toast is reused, so quick repeated messages replace each other instead of queuing.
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
     * Builds "title (artist, album, year)", skipping missing parts, and appends the location for
     * remote items. For example, title "Song", artist "A" and year "1999" give "Song (A, 1999)".
     * With no title, the location is used alone. A non-empty result is wrapped in the listening_to
     * string, and an empty result is returned as it is.
     */
    private String formatNowPlaying(AudioItem item) {
    	String nowPlaying = "";
    	if (item != null) {
		   nowPlaying = item.getTitle();
		   if (nowPlaying == null || nowPlaying.length() == 0) {
		      String name = item.getUrl();
		      if (name != null && name.length() > 0) {
		         nowPlaying = item.getUrl();
		      } else {
		         nowPlaying = "";
		      }
		   } else {
				String artistName = item.getArtist();
				String albumName = item.getAlbum();
				String year = item.getYear();
				boolean haveArtistName = artistName != null && artistName.length() > 0;
				boolean haveAlbumName = albumName != null && albumName.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtistName || haveAlbumName || haveYear) {
					nowPlaying += " (";
					if (haveArtistName) {
						nowPlaying += artistName;
						if (haveAlbumName) {
							nowPlaying += ", " + albumName;
						}
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					} else {
						if (haveAlbumName) {
							nowPlaying += albumName;
							if (haveYear) {
								nowPlaying += ", " + year;
							}
						} else {
							if (haveYear) {
								nowPlaying += year;
							}
						}						
					}
					nowPlaying += ")";
				}
				if (item.shareWithUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUrl();
				}
		   }
    	}
    	if (nowPlaying.length() > 0) {
    		nowPlaying = getString(R.string.listening_to, nowPlaying);
    	}
    	return nowPlaying;
    }
    
    /**
     * Prefers the service's now-playing text, with the URL appended for items shared with their
     * location. With no track in the service it formats the playlist's current item. An empty
     * result falls back to listening_to with the app name.
     */
    private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
        	String nowPlaying = audioService.getNowPlayingText();
        	// The no_track placeholder is treated the same as having no text.
        	if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
        		nowPlaying = getString(R.string.listening_to, nowPlaying);
        	} else {
        		nowPlaying = "";
        	}
        	AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shareWithUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUrl();
			}
			shareText = nowPlaying;
		} else {
			// Stopped or stopping
			if (playlist != null) {
				// Have a playlist
				if (playlist.getCurrentTrack() != -1) {
					shareText = formatNowPlaying(playlist.getCurrentItem());
				} 
			} 
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);          
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return shareIntent;
    }
    
	/**
	 * Puts a progress view on the refresh item. If the menu is not built yet, it sets
	 * progressWhenReady so onCreateOptionsMenu does it later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
        	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressWhenReady = false;
        } else {
        	progressWhenReady = true;
        }
	}
	
	/**
	 * Removes the progress view and clears any deferred request.
	 */
	final void hideRefreshProgress() {
        if (refreshItem != null) {
        	refreshItem.setActionView(null);
        }
        progressWhenReady = false;
	}
	
    /**
     * Clears the loader state and posts the display to uiHandler, so the dialog work runs on the
     * UI thread whatever thread calls this.
     */
    void showTrackInfo(final AudioItem audioItem, final LoadResult loadResult) {
        // Shut down the loader thread
        infoLoader = null;
        pendingItem = null;
        if (uiHandler != null) {
        	uiHandler.post(new PlayTrackRunnable2(this, audioItem, loadResult));
        }
    }

	/*
	 * Fills the track info fields from the item and, for live streams, from the stream status.
	 */
	void setTrackInfo(AudioItem audioItem, LoadResult loadResult) {
		// A result other than null or LoadResult.empty() puts the song title below the item title
		// after a blank line and builds the stream status block.
		if (loadResult != null && loadResult != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (loadResult.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + loadResult.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A stream status of 0 reads as offline and any other value as online. Current and
			// unique listeners, peak, maximum and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(loadResult.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(loadResult.getCurrentListeners()),
							Integer.valueOf(loadResult.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(loadResult.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(loadResult.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(loadResult.getBitrate()))).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked here, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Refreshes the title, time and buttons only when this list is the one playing. The title is
	 * set only when the title view is not cached, which playTrack forces by clearing it.
	 */
	final void updateNowPlaying() {
		if (audioService != null) { 

			if (isPlaylistPlaying()) {
				if (audioService.hasTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 is shown as 0:00.
					int duration = audioService.getPosition();
					if (duration != -1) {
						setTimeText(TimeFormat.format(duration));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) { 	
					    // Restart progress timer
						if(timeCurrentView != null) {
	    					// While playing, the progress updater is posted one second later on
	    					// the time view.
	    					timeCurrentView.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}

				// Change the play/pause button
		        updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Takes the mode from this playlist, then from the service, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}
    
	/*
	 * Update progress timer for streaming track. 
	 */
	Runnable progressUpdater = new Radio76211ProgressUpdater(this);
			
    /*
     * Print either the progress time or the current state (playing, rebuffering, etc.).
     */
	void setTimeText(String timeText) {
		// The view is looked up once and cached; progressUpdater and stopBlinking also rely on
		// this cached view.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/*
	 * Reset the seek bar and the time text.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/*
	 * Make the progress timer blink if the player is paused.
	 */
	RepeatingTask visibilityHelper = new RepeatingTask(new Radio76211BlinkRunnable(this));

	void startBlinking() {
		if (visibilityHelper != null) {
			visibilityHelper.start();
		}
	}

	/**
	 * Blinking is stopped only once the time view is known, and the view is made visible so a
	 * blink cannot leave it hidden.
	 */
	void stopBlinking() {
		if (visibilityHelper != null && timeCurrentView != null) {
			visibilityHelper.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
}
