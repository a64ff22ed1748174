/*
 * A list activity that shows a playlist of tracks and streams, binds to AudioService and sends it
 * play, pause, stop, previous and next intents. Long-pressing a row opens a menu that routes to
 * ringtone, cache, share and track-info actions. The playlist is either built straight from
 * resource arrays or, when expandable, loaded and expanded through Radio76226_PlaylistManager.
 * That service replies by broadcast, and the receivers registered in onStart and removed in onStop
 * handle the replies. Playback broadcasts reach the screen through the static helpers at the end
 * of the class. Track info is fetched by background tasks and kept across recreation in the saved
 * instance state.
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

public class Radio76226
    extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Shared by all instances; onCreate uses it to resolve the action bar setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean defaultEnabled = true;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group id, while each item's id
     * carries the adapter position.
     */
    private static final int CONTEXT_MENU_ITEM_RINGTONE = 1;
    private static final int CONTEXT_MENU_ITEM_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ITEM_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_ITEM_SHARE = 4;
    private static final int CONTEXT_MENU_ITEM_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY_MP3 = 11;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_MP3 = 12;
    private static final int CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_ITEM_PLAY_SELECTED = 14;
    private static final int CONTEXT_MENU_ITEM_PLAY_TAP = 15;
    private static final int CONTEXT_MENU_ITEM_PLAY_PAUSE_SELECTED = 16;
    private static final int CONTEXT_MENU_ITEM_STOP_SELECTED = 17;
    private static final int CONTEXT_MENU_ITEM_REFRESH = 18;
    private static final int CONTEXT_MENU_ITEM_DELETE_DOWNLOADED_MP3 = 19;
    
    /**
     * True when the playlist is managed by Radio76226_PlaylistManager. It is kept across
     * recreation and checked in onRestart and onStop before playlist requests are sent.
     */
    private boolean playlistExpandable;
    /**
     * Restored from saved state. When true, onPrepareDialog fills the info dialog and
     * onSaveInstanceState records its scroll offset.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. Saved as a Parcelable; a non-null value on recreation
     * makes onCreate treat track info as needing restoration.
     */
    AudioItem itemPendingInfo;
    /**
     * Running info task, cancelled in onDestroy and cleared by updateItemInfo when a result
     * arrives.
     */
    Cancellable infoTask;
    /**
     * -1 marks the theme as not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;
    Playlist playlist;
    /**
     * True only on a fresh start with no saved state. refreshList may then auto-play track 0, and
     * clears the flag once a service is bound.
     */
    boolean needsSync;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private CacheSyncTaskV2 metadataTask;
    private boolean retainingConfig;
    /**
     * List scroll state captured on save and applied once in onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh menu item. It is null before the menu is built or when the refresh entry is removed,
     * and spinner requests are then deferred through progressPending.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner was requested without a menu item; onCreateOptionsMenu replays it and
     * hideRefreshProgress clears it.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * Added to list positions to get playlist indices. This private field is never assigned in the
     * class, so it stays 0 and positions equal indices.
     */
    private int positionOffset;
    CacheStore loadTask;
    /**
     * Single Toast reused by showToast, so a new message replaces the one on screen.
     */
    private Toast toast = null;
    
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Radio76226$AudioServiceReceiver audioServiceReceiver;
    private Radio76226$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio76226$SetRingtoneReceiver setRingtoneReceiver;
    private ImageView backgroundImage;
    
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareAvailable = false;
    
    /**
     * Bound service references, cleared in onDestroy; the code checks them for null before each
     * call.
     */
    AudioCacheService audioCacheService;
    AudioService audioService;
    boolean optionEnabled = false;
    
    /**
     * Last text given to setTrackTitle. It is saved across recreation, and the receiver compares
     * it with no_track to decide whether to clear the title.
     */
    String statusText;
    
    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks run
     * there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Compared against a stream URL by isNewHtml and saved across recreation. volatile makes a
     * write from another thread visible to the main thread.
     */
    volatile String lastHtml;

    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * connected and bindRequested guard bindService. onStart binds only when neither is set, and
     * onStop unbinds when either is set and then clears both.
     */
    boolean bound;
    boolean connected = false;
    private boolean bindRequested = false;
   
    private int lastRotation = -1;

    /**
     * Connection callbacks passed to bindService; playerConnection is also used for unbindService
     * in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
    
    /**
     * Ticker started for the paused state and stopped by stopProgressBlink and onDestroy.
     */
    RepeatingTask progressTicker = new RepeatingTask(new BlinkRunnable4(this));
    
    /**
     * Posted on currentTimeView one second ahead by refreshPlaybackState while playing; onDestroy
     * removes it.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);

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
     * Dispatches by view id. Play, pause and stop need a bound service and do nothing without one.
     * Previous and next fall back to moving the local playlist.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        
        int id = v.getId();
        if (id == R.id.play) {
            // Play hands the activity's playlist to the service and starts it at the list's
            // current track, or at track 0 when there is no playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this,
                        audioService.getClass());
                int index = 0;
                if (playlist != null)
                    index = playlist.getCurrentTrack();
                intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null,
                        this,
                        audioService.getClass()));
        } else if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null,
                        this,
                        audioService.getClass()));
        } else if (id == R.id.prev) {
            // Only when the service holds this playlist do previous and next go to the service.
            // Otherwise only the local current track moves and the rows redraw, without playback;
            // with no playlist a toast is shown.
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPrevAction(), null,
                        this,
                        audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null,
                        this,
                        audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL; the toast names
            // the new state.
            PlaylistMode mode = getPlaylistMode();
            if (mode == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat mode is read from preferences, defaulting to OFF, and advances OFF to
            // ONE_TRACK to ALL_TRACKS and back to OFF. A stored name that is not a RepeatMode
            // makes valueOf throw.
            RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                    "com.mivorio.dev260045.app403249.AudioActivity",
                    Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch(mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * The group id picks the action, and the item id is the adapter position stored by
     * onCreateContextMenu, turned into a playlist index by adding positionOffset. Recognised
     * groups return true even when their action is skipped; an item id of -1 or an unknown group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        
        int index = item.getItemId();
        if (index != -1) {
            index = positionOffset + index;
            result = true;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_ITEM_RINGTONE:
                    // Each ringtone type acts only when its enabled flag is set, the same flags
                    // that decide whether onCreateContextMenu adds the entry.
                    if (ringtoneEnabled)
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE); 
                    break;
                case CONTEXT_MENU_ITEM_NOTIFICATION_SOUND:
                    if (notificationEnabled)
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_ITEM_ALARM_SOUND:
                    if (alarmEnabled)
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case CONTEXT_MENU_ITEM_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                // getNowPlayingText returns an empty string for an item with
                                // neither title nor URL. The app name is shared instead, e.g.
                                // listening_to filled with the app name.
                                String text = getNowPlayingText(track);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_ITEM_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            // The item is stored for onPrepareDialog, which starts the fetch when
                            // the progress dialog is about to show.
                            itemPendingInfo = track;
                            this.showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY_MP3:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        // Live streams and non-downloadable tracks are skipped silently. With the
                        // cache service bound the download is called directly; otherwise a
                        // DOWNLOAD intent starts the service with the same URI. The third argument
                        // and the AUTOPLAY extra are true here and false in the plain download
                        // below.
                        if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_ITEM_DOWNLOAD_MP3:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache service; unlike download and delete, there is
                    // no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null)
                            audioCacheService.cancelDownload(track.getUrl());
                    }
                    break;
                case CONTEXT_MENU_ITEM_PLAY_SELECTED:
                    // Selecting and tapping from the menu both play the chosen track through
                    // playTrack.
                    playTrack(index);
                    break;
                case CONTEXT_MENU_ITEM_PLAY_TAP:
                    playTrack(index);
                    break;
                case CONTEXT_MENU_ITEM_PLAY_PAUSE_SELECTED:
                    if (audioService != null) {
                        // playing is true only when the service holds this playlist and the chosen
                        // row is its current track. For any other row the pause request is
                        // ignored.
                        boolean playing = (playlist != null ?
                                playlist.isSame(audioService.getPlaylist()) : false)
                                && (playlist != null ?
                                playlist.isCurrentTrack(index) : false);
                        if (playing) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case CONTEXT_MENU_ITEM_STOP_SELECTED:
                    if (audioService != null) {
                        boolean playing = (playlist != null ?
                                playlist.isSame(audioService.getPlaylist()) : false)
                                && (playlist != null ?
                                playlist.isCurrentTrack(index) : false);
                        if (playing) {
                            // Stop the track
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case CONTEXT_MENU_ITEM_REFRESH:
                    boolean refreshed = false;
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playing = (playlist != null ?
                                    playlist.isSame(audioService.getPlaylist()) : false)
                                    && (playlist != null ?
                                    playlist.isCurrentTrack(index) : false);
                            // For the track the service is on, clearResumePosition() is called on
                            // the service before the cache is refreshed. In this branch the list
                            // is redrawn even without a cache service.
                            if (playing) {
                                // Refresh the track
                                audioService.refresh();
                                audioService.setResumeIfPaused(false);
                                audioService.clearResumePosition();
                                // The track's cache entry under getTrackKey is set to 0 only when
                                // a cache service is bound.
                                if (audioCacheService != null)
                                    audioCacheService.putInt(playlist.getTrackKey(index), 0);
                                refreshed = true;
                            } else {
                                // Refresh the track
                                if (audioCacheService != null) {
                                    audioCacheService.putInt(playlist.getTrackKey(index), 0);
                                    refreshed = true;
                                }
                            }
                        }
                    }
                    // The rows are not redrawn when the service or playlist is missing, or when a
                    // track that is not current has no cache service to write to.
                    if (refreshed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    break;
                case CONTEXT_MENU_ITEM_DELETE_DOWNLOADED_MP3:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            // Deletion goes straight to a bound cache service, or otherwise starts
                            // it with a DELETE intent for the track URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(track.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", track.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Group ids not handled here are passed to the superclass.
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // Inflate the radio controls into the placeholder stub
        ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the radio controls layout. NO_ID as the inflated id keeps the
        // layout root's own id.
        if (musicControlsView != null) {
            musicControlsView.setLayoutResource(R.layout.radio_controls);
            musicControlsView.setInflatedId(ViewStub.NO_ID);
            View inflated = musicControlsView.inflate();
            if (inflated == null) {
                musicControlsView.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Ignore invalid color strings
                    }
                }
            }
        }
        
        // The buttons are looked up once and kept in fields, which updatePlayPauseButtons also
        // reuses.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Radio76226.this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Radio76226.this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(Radio76226.this);
        }
        
        // The theme is resolved only while themeId is still -1.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio76226_background_image);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        // Becomes true when the info dialog was showing or a fetch was pending before recreation.
        // In that case the playlist load below passes a max age of 0 instead of one day.
        boolean shouldRestoreTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            shouldRestoreTrackInfo = showingTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            itemPendingInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (itemPendingInfo != null) {
                shouldRestoreTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle stores the text again and puts it on the title view.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Need to sync if restarting fresh
        needsSync = savedInstanceState == null;
        
        // When an earlier instance left the manager loading or expanding, no new request is sent;
        // its reply reaches playlistManagerReceiver once onStart registers it.
        boolean manager = Radio76226_PlaylistManager.isLoadingOrExpanding(this);
        if (!manager) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio76226_track_types,
                    R.array.Radio76226_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, sent as MAX_AGE_MILLISECS; 0 is
                // sent when track info must be restored.
                loadPlaylist((shouldRestoreTrackInfo || showingTrackInfo) ?
                        0 : 24 * 60 * 60 * 1000);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays, with
                // repeat OFF and the stored shuffle mode, then shown by refreshList.
                playlist = new PlaylistBuilder(this).
                        setPath("Radio76226/radio_playlist_403249_260045_76226").
                        setTracks(this,
                                R.array.Radio76226_track_files,
                                R.array.Radio76226_track_titles,
                                R.array.Radio76226_track_descriptions,
                                R.array.Radio76226_track_types).
                        setLoadMode(LoadMode.AUTOMATIC).
                        setMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwnerClass(getClass().getName()).
                        build();
                this.refreshList(lv);
            }
        } else {
            // After recreation these flags came from saved state, so they are only worked out here
            // on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio76226_track_types,
                        R.array.Radio76226_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            // Shows the spinner now, or defers it through progressPending because the menu may not
            // exist yet.
            if (Radio76226_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ServiceHelper.init(this);
        
        // The current display rotation is stored in lastRotation.
        WindowManager windowManager =
                (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The cast holds because the context menu is registered only on the list view.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = 
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // Items store the raw adapter position as their id; onContextItemSelected adds
        // positionOffset again.
        int index = adapterMenuInfo.position + positionOffset;
        // A missing playlist or an invalid index adds neither header nor items.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                
                menu.add(CONTEXT_MENU_ITEM_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs isHasTelephonyOrTrue, which is false only when the
            // device reports no phone type.
            if (ringtoneEnabled && isHasTelephonyOrTrue()) {
                menu.add(CONTEXT_MENU_ITEM_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_ITEM_NOTIFICATION_SOUND, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ITEM_ALARM_SOUND, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_ITEM_SHARE, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * showDialog calls this once per id. The dialog is then kept, and onPrepareDialog refills it
     * each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its text fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogClickListenerV2(this))
                    .setOnCancelListener(
                            new LoadingCancelListenerV2(this))
                    .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate progress dialog shown while onPrepareDialog fetches the info;
                // its cancel listener gets the activity.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new TaskCancelListenerV2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // The share item is removed when sharing is unavailable. Otherwise its provider gets a
        // share intent built from the current track, with history kept in share_history.xml.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // Get the share action provider
        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown here through progressPending.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService svc = audioService;
        // The info task is cancelled and the pending item cleared before the service reference is
        // dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        itemPendingInfo = null;
        audioService = null;
        // Stops the ticker and removes any queued progress tick, so neither runs after
        // destruction.
        if (progressTicker != null) {
            progressTicker.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressRunnable);
        }
        // The background image is detached from its drawables and the field cleared.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays it; negative indices are ignored.
        int index = positionOffset + position;
        
        if (index >= 0)
            playTrack(index);
        
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this,
                            audioService.getClass()));
                }
                result = true;
                break;
            
            // Refresh first saves the scroll position and current track, then asks the manager to
            // rebuild the playlist, which shows the spinner.
            case R.id.refresh:
                // Expand the playlist again
                
                // Save the last position
                savePreferences();
                expandPlaylist();
                
                result = true;
                break;
                
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
                
            // Shuffle entries leave result false, so ActionBarHelper and then the superclass still
            // receive the item.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat entries count as handled only when a playlist exists.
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
            // This entry shows the no_current_track toast whether or not a playlist exists, and
            // reports the item as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        
        // Items not handled here go to ActionBarHelper first, then to the superclass.
        if (!result) {
            result = ActionBarHelper.onOptionsItemSelected(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    /**
     * The scroll position and current track are written on every pause. retainingConfig is reset
     * here after onRetainNonConfigurationInstance sets it during a configuration change.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        
        savePreferences();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Artist, album, year, status and description each show their heading, divider and text
        // only when non-empty, and hide all three otherwise, so missing fields leave no empty
        // rows.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                int visibility;
                TextView textView;
                View divider;
                
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                divider = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setVisibility(visibility);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setVisibility(visibility);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setVisibility(visibility);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setVisibility(visibility);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(visibility);
                        
                        // The ScrollToBottomRunnableV2 is posted to the scroll view's queue, so it
                        // runs on a later main-thread pass after the dialog has been filled.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToBottomRunnableV2(this, scrollView));
                        }
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) {
                        heading.setVisibility(visibility);
                    }
                    if (divider != null) {
                        divider.setVisibility(visibility);
                    }
                    if (textView != null) {
                        textView.setVisibility(visibility);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // For a live stream the fetch starts only when isNewHtml finds the URL differs from
            // lastHtml. A null or unchanged URL goes straight to updateItemInfo with
            // LoadResult.empty().
            AudioItem item = itemPendingInfo;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    boolean isNewHtml = isNewHtml(item.getUrl());
                    if (!isNewHtml) {
                        updateItemInfo(item, LoadResult.empty());
                    } else {
                        itemPendingInfo = item;
                        ItemLoadListenerV2 callback = new ItemLoadListenerV2(this, item);
                        MetadataTask2 streamTask = new MetadataTask2(callback);
                        // infoTask is set before execute, so onDestroy can cancel a task that is
                        // still running.
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.getUrl()});
                    }
                } else {
                    itemPendingInfo = item;
                    TrackInfoCallbackV2 callback = new TrackInfoCallbackV2(this, item);
                    // Asset tracks are opened from the app's assets, under the playlist's audio
                    // folder when it is non-empty. For example, folder audio and URL a.mp3 open
                    // audio/a.mp3.
                    if (item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        infoTask = assetTask;
                        try {
                            String path = item.getUrl();
                            String playlistDir = playlist != null ? playlist.getAudioFolder() : null;
                            if (playlistDir != null && !"".equals(playlistDir))
                                path = playlistDir + "/" + path;
                            assetTask.execute(new AssetFileDescriptor[]{
                                    getAssets().openFd(path)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and a ShowTrackInfoRunnableV2 for the item is posted.
                            e.printStackTrace();
                            infoTask = null;
                            itemPendingInfo = null;
                            if (uiHandler != null)
                                uiHandler.post(new ShowTrackInfoRunnableV2(this, item));
                        }
                    } else {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else {
                // With no pending item, a ShowTrackErrorRunnableV2 is posted.
                if (uiHandler != null)
                    uiHandler.post(new ShowTrackErrorRunnableV2(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        
        return result;
    }
  
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Acts only for expandable playlists. An EXPANDED status starts a new expansion, a SAVED
        // status reloads the saved file with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio76226_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        
        // Kept in a field and applied in onResume, after the adapter has been set in onCreate.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once; the field is cleared so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause resets it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        
        // listState is also kept in the field, so a resume without recreation applies it in
        // onResume.
        listState = getListView().onSaveInstanceState();
        outstate.putParcelable("listState", listState);
        
        // The pending item is saved only when present; onCreate treats its presence as a reason to
        // restore track info.
        if (itemPendingInfo != null) {
            outstate.putParcelable("GettingTrackInfo", itemPendingInfo);
        }
        outstate.putString("LastBad7Html", lastHtml);
        outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog shows. Otherwise the
        // key is left out and onCreate restores 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outstate.putString("TrackInfoTitle", trackInfoTitle);
        outstate.putString("TrackInfoAlbum", trackInfoAlbum);
        outstate.putString("TrackInfoArtist", trackInfoArtist);
        outstate.putString("TrackInfoYear", trackInfoYear);
        outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", trackInfoDescription);
        outstate.putBoolean("StartProgressWhenActionReady", progressPending);
        outstate.putBoolean("NeedRefreshAction", needRefreshAction);
        outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outstate.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        
        // Binds once per start cycle. bindRequested stops a second bindService before connected is
        // set, and onStop clears both.
        if (!connected && !bindRequested) {
            bindRequested = true;
            
            Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so every start registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio76226$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio76226$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio76226$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Brings title, time and buttons in line with the service. This does nothing while the
        // service is unbound or holds another playlist.
        refreshPlaybackState();
    }
  
    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable &&
                !Radio76226_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        
        // Unbinds once a bind was requested, whether or not the connection completed. Both flags
        // are reset, so the next onStart binds again.
        if (connected || bindRequested) {
            // The same playerConnection passed to bindService in onStart and playTrack is unbound
            // here.
            unbindService(playerConnection);
            connected = false;
            bindRequested = false;
        }
        
        // Receivers are removed and nulled so the next onStart registers fresh ones.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Cached views are dropped, so setTrackTitle and resetProgress look them up again.
        titleView = null;
        seekBar = null;
        
        // Any spinner or deferred spinner request ends with the visible phase.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    /**
     * Binds the playlist to the list, restores the saved scroll position and, on a fresh start,
     * may auto-play track 0. It does nothing when the list view is null.
     */
    private void refreshList(ListView lv) {
        if (lv != null) {
            // The adapter is created once and later only given the new playlist, so replacing the
            // playlist keeps the same adapter.
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio76226));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // listIndex and listTop come from savePreferences; missing keys scroll to the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(listIndex, listTop);
            }
        
            // Auto-play starts when the service is idle, or stopped with a different playlist.
            // needsSync is cleared only when a service is bound, so an unbound call leaves it set
            // for a later refresh.
            if (needsSync && playlist != null) {
                if (audioService != null) {
                    boolean isPlaylistLoaded = playlist.isSame(audioService.getPlaylist());
                    if (audioService.isIdle() || (audioService.isStopped() && !isPlaylistLoaded)) {
                        // Start playing the first track by default
                        playTrack(0);
                    }
                    needsSync = false;
                }
            }
        }
    }
    
    private void updateItemInfo(AudioItem item, LoadResult result) {
        // The finished task and pending item are cleared before the result is posted to the main
        // thread in a ShowPlaybackRunnable.
        infoTask = null;
        itemPendingInfo = null;
        if (uiHandler != null)
            uiHandler.post(new ShowPlaybackRunnable(this, item, result));
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which can be a
     * different object. It then stores the mode under PLAYLIST_MODE, which getPlaylistMode reads
     * first.
     */
    private void setPlaylistMode(PlaylistMode mode, String successMessage) {
        if (playlist != null)
            playlist.setMode(mode);
        AudioService audioService = this.audioService;
        Playlist actualPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (actualPlaylist != null)
            actualPlaylist.setMode(mode);
        
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }
        
        // A null or empty message skips the toast; menu callers pass null.
        if (successMessage != null && successMessage.length() > 0) {
            showToast(successMessage);
        }
    }
    
    /**
     * Updates service and playlist, then stores the mode under REPEAT_MODE, the key onClick reads
     * to pick the next mode. A newly loaded playlist still starts at OFF, through
     * getDefaultRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String successMessage) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }
        
        if (successMessage != null && successMessage.length() > 0) {
            showToast(successMessage);
        }
    }
    
    /**
     * Pause is shown and play hidden only when the argument is true and the service holds this
     * playlist; in every other case play shows and pause hides. The stop button is not touched.
     */
    private void updatePlayPauseButtons(boolean hasCurrentTrack) {
        final boolean hasPlaylist =
                hasCurrentTrack &&
                isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hasPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hasPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    private void savePreferences() {
        ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        View topView = list.getChildAt(0);
        // Records the first visible row and its pixel offset, with 0 for an empty list. For
        // example, row 5 scrolled 12 px up stores listIndex 5 and listTop -12, which refreshList
        // passes to setSelectionFromTop.
        int top = topView == null ? 0 : topView.getTop();
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
    
    /**
     * A null URL is never new. Any other value is new unless it equals lastHtml, so every non-null
     * URL is new while lastHtml is null.
     */
    private boolean isNewHtml(String html) {
        return html == null ? false : !html.equals(lastHtml);
    }
    
    /**
     * Needs mounted external storage, a playlist and a valid index. Each failure shows a toast
     * naming the reason. On success the item, audio folder and type go to SetRingtoneService,
     * whose reply reaches setRingtoneReceiver.
     */
    private void setRingtone(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Check for a playlist
            Playlist playlist = this.playlist;
            if (playlist != null) {
                // Get the playlist item
                AudioItem item =
                        playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    // Live streams are refused. The ringtone type also needs telephony, while
                    // notification and alarm types do not.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (isHasTelephonyOrTrue() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // getTypeLabel throws for any value other than the three RingtoneManager types the
            // menu uses.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    private void playTrack(int index) {
        Playlist playlist = this.playlist;
        if (playlist != null)
            playlist.setCurrentTrack(index);

        // The item is read from the adapter, so the list adapter must already be set, as
        // refreshList does; otherwise getListAdapter returns null and this throws.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                // The service gets this playlist, resume-if-paused is switched off, and a play
                // intent carrying TRACK_INDEX is sent.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setResumeIfPaused(false);
                
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
                startService(intent);
                
                // Clearing titleView makes refreshPlaybackState take the title from the service,
                // and makes setTrackTitle look the view up again.
                titleView = null;
                // When not yet connected, the same play intent is used to bind. Otherwise the
                // controls refresh at once.
                if (!connected) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackState();
                }
            }
        }
    }
    
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The Toast is created on first use with empty text and then reused, so a new message
            // replaces the one showing.
            Toast t = toast;
            if (t == null) {
                t = toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (t != null) {
                t.setText(message);
                t.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return label;
    }
    
    private boolean isHasTelephonyOrTrue() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean telephonyAvailable;
        // True unless the TelephonyManager reports PHONE_TYPE_NONE; a missing manager or an
        // unlisted phone type also counts as true.
        if (tm == null) {
            telephonyAvailable = true;
        } else {
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    telephonyAvailable = false;
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                case TelephonyManager.PHONE_TYPE_CDMA:
                default:
                    telephonyAvailable = true;
                    break;
            }
        }
        
        return telephonyAvailable;
    }
  
    private String getNowPlayingText(AudioItem currentItem) {
        String text;
        if (currentItem != null) {
            String title = currentItem.getTitle();
            // With no title the URL alone is used, or an empty string when the URL is also empty.
            // That branch never appends the URL a second time.
            if (title == null || title.length() == 0) {
                title = currentItem.getUrl();
                if (title != null && title.length() > 0)
                    text = currentItem.getUrl();
                else
                    text = "";
            } else {
                // Has a title
                
                String artist = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();
                
                // Present fields follow the title in parentheses, comma separated. For example,
                // title Song, no artist, album Live and year 1999 give Song (Live, 1999).
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text = title + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                } else {
                    text = title;
                }
                
                // When the item asks to be shared with its URI, a space and the URL are appended.
                if (currentItem.shareWithUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + currentItem.getUrl();
                }
            }
        } else {
            text = "";
        }
        // A non-empty result is wrapped in the listening_to string; an empty one is returned as is.
        if (text.length() > 0) {
            text = getString(R.string.listening_to, text);
        }
        return text;
    }
    
    private Intent createShareIntent() {
        String text = "";
        // The service's now-playing text is preferred when it has a track, ignoring empty text and
        // the no_track placeholder. The URL is added when the current item asks for it.
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shareWithUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + currentItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentTrack() !=
                -1) {
            // Without a service track, the playlist's current item is described by
            // getNowPlayingText, but only when its current track is not -1.
            AudioItem item = playlist.getCurrentItem();
            text = getNowPlayingText(item);
        }
        
        // Empty text falls back to listening_to with the app name.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        
        return shareIntent;
    }
    
    /**
     * Without the menu item, the request is kept in progressPending and shown later by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Also clears a deferred request, so a spinner asked for before the menu existed is not shown
     * afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.SAVE", null,
                this,
                Radio76226_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76226_playlist.json");
        // The playlist reaches the manager through the static setCurrentPlaylist, not through the
        // intent, which carries only the file name.
        Radio76226_PlaylistManager.setCurrentPlaylist(playlist);
        
        startService(intent);
    }
    
    /**
     * Asks the manager to load the saved file if it is younger than maxAge milliseconds;
     * playlistManagerReceiver handles the replies.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.LOAD",
                null,
                this,
                Radio76226_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76226_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        
        startService(intent);
    }
    
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio76226_PlaylistManager.class);
        
        // A bare playlist with only path, owner and modes is handed statically to the manager. The
        // intent carries the resource array ids and file name, with SAVE_AFTER_EXPANDING set.
        Playlist oldPlaylist = new PlaylistBuilder(this).
            setPath("Radio76226/radio_playlist_403249_260045_76226").
            setLoadMode(LoadMode.AUTOMATIC).
            setMode(getPlaylistMode()).
            setRepeatMode(RepeatMode.OFF).
            setOwnerClass(getClass().getName()).
            build();
        // If no playlist could be built, a toast is shown and the list is redrawn with the
        // playlist it already has.
        if (oldPlaylist != null) {
            Radio76226_PlaylistManager.setCurrentPlaylist(oldPlaylist);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76226_track_files);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76226_track_titles);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76226_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76226_track_types);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76226_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(intent);
            
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    final PlaylistMode getPlaylistMode() {
        String modeName = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // A stored name that is not a PlaylistMode makes valueOf throw IllegalArgumentException.
        PlaylistMode mode = modeName != null ? PlaylistMode.valueOf(modeName) : null;
        
        // Without a stored mode the local playlist decides, then the service, then SEQUENTIAL.
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        
        return mode;
    }
    
    /**
     * True only when both service and playlist exist and are isSame. The playback state is not
     * checked, so a paused or stopped service still counts.
     */
    final boolean isPlayingPlaylist() {
        AudioService audioService = this.audioService;
        Playlist playlist = this.playlist;
        return (audioService != null && playlist != null) ?
                playlist.isSame(audioService.getPlaylist()) :
                    false;
    }
    
    /**
     * Does nothing unless the service holds this playlist. With no track the time shows 0:00.
     */
    final void refreshPlaybackState() {
        AudioService audioService = this.audioService;
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is taken from the service only while titleView is null, as after
                // playTrack or onStop clear it.
                if (titleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                // A position of -1 shows 0:00; any other value is formatted by TimeFormat.
                int timeMillis = audioService.getPosition();
                if (timeMillis != -1) {
                    setTimeText(TimeFormat.format(timeMillis));
                } else {
                    setTimeText("0:00");
                }
                
                // While playing, progressRunnable runs again after 1000 ms.
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(progressRunnable, 1000);
            } else {
                setTimeText("0:00");
            }
            
            // Pause is shown only while the service reports playing.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * The time view is looked up on first use and kept; if it is missing, the text is dropped.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }
    
    /**
     * statusText is updated even when the title view cannot be found, so the text still reaches
     * onSaveInstanceState.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Static helpers through which the receivers and callback classes reach this activity's
     * members.
     */
    static String formatTime(int millis) {
        return TimeFormat.format(millis);
    }

    static void refreshListFor(Radio76226 activity, ListView view) {
        activity.refreshList(view);
    }

    // Fills the track info fields from the stream's status page, or from the item alone
    static void applyStreamInfo(Radio76226 activity, AudioItem item, LoadResult result) {
        // A null result, or the same object LoadResult.empty() returns, keeps only the item title.
        // Otherwise a non-empty song title follows the item title after a blank line.
        if (result != null && result != LoadResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Five status lines: online when the stream status is non-zero and offline otherwise;
            // current and unique listeners; peak listeners; max listeners; and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(result.getPeakListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(result.getMaxListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on both paths, and the description comes from the
        // item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    static boolean isSeekBarShown() {
        return false;
    }

    /**
     * True only when a cache service is bound, the URI is non-empty and a file exists at the cache
     * path for it.
     */
    static boolean isCached(Radio76226 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    static void postItemInfo(Radio76226 activity, AudioItem item, LoadResult result) {
        activity.updateItemInfo(item, result);
    }

    // Moves the service's current track into the new playlist and hands it to the service
    static void syncServicePlaylist(Radio76226 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist current = activity.audioService.getPlaylist();
            if (current != null) {
                Playlist.debugDump();
                // When the service's playlist isIdentical to activity.playlist, the index copy is
                // skipped. When it is not isSame as the new list, the method returns without
                // handing the new list over.
                if (!current.isIdentical(activity.playlist)) {
                    if (!current.isSame(playlist)) {
                        return;
                    }
                    // The service playlist's index is kept if its item matches the service's
                    // current item. Otherwise the current item is looked up in the new list by
                    // item and then by URL, giving -1 when not found.
                    int index = current.getCurrentTrack();
                    if (index == -1 || !AudioItem.isSameTrack(current.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOfItem(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current track as it
                    // was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentTrack(index);
                    }
                }
                // The service's player state is copied even when the index was not.
                playlist.setPlayerState(activity.audioService.getState());
            }
            // Also reached when the service held no playlist, so a service without one receives
            // this list.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static void showPlayPauseButtons(Radio76226 activity, boolean hasCurrentTrack) {
        activity.updatePlayPauseButtons(hasCurrentTrack);
    }

    static boolean isTimeShown() {
        return true;
    }

    static boolean isNewHtmlFor(Radio76226 activity, String html) {
        return activity.isNewHtml(html);
    }

    static boolean isNowPlayingShown() {
        return true;
    }

    static int clearTrackInfoScrollY(Radio76226 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheShown() {
        return false;
    }

    static AudioItem clearPendingItem(Radio76226 activity) {
        activity.itemPendingInfo = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static Cancellable clearInfoTask(Radio76226 activity) {
        activity.infoTask = null;
        return null;
    }

    /**
     * Does nothing before currentTimeView has been looked up; otherwise stops the ticker and
     * leaves the time visible.
     */
    static void stopProgressBlink(Radio76226 activity) {
        if (activity.progressTicker != null && activity.currentTimeView != null) {
            activity.progressTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void setTimeTextFor(Radio76226 activity, String text) {
        activity.setTimeText(text);
    }

    /**
     * Looks up the seek bar if onStop cleared it, then sets progress and time back to zero.
     */
    static void resetProgress(Radio76226 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    /**
     * Starts the ticker; stopProgressBlink and onDestroy stop it.
     */
    static void startProgressBlink(Radio76226 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    static void playFirstTrack(Radio76226 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsSync(Radio76226 activity) {
        activity.needsSync = false;
        return false;
    }

    static CacheStore clearCacheStore(Radio76226 activity) {
        activity.loadTask = null;
        return null;
    }
}
