/*
 * Drives a radio station list screen: it builds the station playlist from resource arrays or has a
 * playlist manager service load or expand it, shows it in a list, and controls playback through a
 * bound AudioService. Audio, playlist manager and ringtone broadcasts arrive through three
 * receivers that onStart registers and onStop removes, together with the service binding; they
 * call back into the package-visible methods and fields here. The playlist field and audioService
 * are the shared state, and most UI updates run only when the service holds the same playlist, as
 * isPlayingPlaylist checks. Playlist and repeat modes persist in a named preference file, while
 * list scroll position lives in the activity's own preferences.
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

public class Radio76227 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills the
     * track info dialog or, for the progress dialog, starts fetching metadata for pendingItem.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context menu group ids: onContextItemSelected switches on the group id, while the item id
     * carries the list position that the menu was opened on.
     */
    private static final int MENU_SET_AS_RINGTONE = 1;
    private static final int MENU_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_AS_ALARM_SOUND = 3;
    private static final int MENU_SHARE_THIS_TRACK = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD_AUDIO = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_THIS_TRACK = 14;
    private static final int MENU_RESUME_PLAYING = 15;
    private static final int MENU_PAUSE_PLAYING = 16;
    private static final int MENU_STOP_PLAYING = 17;
    private static final int MENU_RESET_PROGRESS = 18;
    private static final int MENU_REMOVE_DOWNLOAD = 19;
    /**
     * Named preference file holding PLAYLIST_MODE and REPEAT_MODE, kept apart from getPreferences,
     * which stores list scroll position and player state.
     */
    private static final String PREFS_NAME = "com.mivorio.dev260045.app403249.AudioActivity";
    /**
     * File name passed to the playlist manager for every load, save and expand request, so all
     * three work on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio76227_playlist.json";
    /**
     * Keys written by savePlaybackPosition next to listIndex and listTop.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private Cancellable trackInfoTask;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cached title view; playTrack and onStop set it to null so the next setTrackTitle looks it up
     * again, and updateNowPlaying sets the title only while it is null.
     */
    private TextView titleText;
    /**
     * Found lazily by setTimeText; stopProgressTimer does nothing until this lookup has happened.
     */
    TextView timeText;
    private ImageView backgroundImage;
    /**
     * Written by the audio receiver on position broadcasts, found lazily by resetProgress and
     * dropped in onStop.
     */
    SeekBar seekBar;
    private View trackInfoView;
    CacheStore pendingTaskMessage;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Whether the track arrays need expanding by the playlist manager; decided by
     * Playlist.isExpandable in onCreate or restored from saved state, and it gates the reload in
     * onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * The playlist shown in the list; the playlist receiver replaces it after loads and
     * expansions, and it is compared with the service's playlist by isSame to decide whether the
     * screen follows the service.
     */
    Playlist playlist;
    private static boolean enabled=true;
    /**
     * Text for the track info dialog, filled by setTrackInfo, read by onPrepareDialog and carried
     * through onSaveInstanceState and onCreate.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private boolean retainingInstance;
    boolean serviceAvailable;
    private Parcelable listState;
	/**
	 * bindRequested is set before bindService so onStart and playTrack never bind twice; onStop
	 * clears both flags after unbindService.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Remembers a request to show the refresh spinner made before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is created.
	 */
	private boolean progressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Feature switches for the context menu: each one decides both whether an entry is added and
	 * whether its handler acts, and showShareAction decides whether the share action stays in the
	 * options menu.
	 */
	private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    boolean autoStart = false;
    /**
     * Added to list positions to get playlist indices; it is never assigned here, so positions and
     * indices are equal.
     */
    private int listOffset;
	/**
	 * One reused toast, so a new message replaces the text on screen instead of queueing a second
	 * toast.
	 */
	private Toast toast=null;
	boolean initialLoad;
	/**
	 * Created with the activity, so runnables posted to it run on the thread the activity was
	 * built on.
	 */
	private final Handler handler=new Handler();
	private ServiceConnection audioConnection = new AudioConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	private Radio76227$AudioServiceReceiver audioServiceReceiver;
	private Radio76227$SetRingtoneReceiver ringtoneReceiver;
	private Radio76227$PlaylistManagerReceiver playlistManagerReceiver;
	private int displayRotation=-1;
	
	/**
	 * Repeating task started when playback pauses and stopped by the other playback states,
	 * onDestroy and stopProgressTimer callers.
	 */
	RepeatingTask progressTimer=new RepeatingTask(new TickRunnable(this));
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing, saved in state
	 * and compared with the no-track string by the audio receiver.
	 */
	String statusText;
	/**
	 * Item whose track info is being fetched; it is saved in state, so a recreated activity
	 * reloads with a zero max age and reopens the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * Posted by updateNowPlaying one second ahead while the service is playing.
	 */
	Runnable updateRunnable=new Radio76227UpdateRunnable(this);
    /**
     * The running metadata or asset task; cleared by showTrackInfo and cancelled in onDestroy.
     */
    Cancellable loadTask;
    /**
     * Compared with a live stream URI by isDifferentTrackHtml to skip refetching; volatile so a
     * write from another thread is visible here, and it is saved under LastBad7Html.
     */
    volatile String lastHtml;

    /**
     * -1 until onCreate resolves the theme through ActionBarHelper.
     */
    int themeId=-1;
    
    /**
     * Null until the service connection supplies it and again after onDestroy, so every use checks
     * it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Builds the share text for one item through R.string.listening_to. With no title, the URI
     * alone is used, or "" when that is empty too. With a title, the year, album and artist
     * that are present follow in parentheses in that order, then the URI if shareWithUri(). For
     * example, title "Radio One", year "1999", artist "Band" and no album give "Radio One (1999,
     * Band)". An empty result, as for a null item, is returned as "" without the format.
     */
    private String describeItem(final AudioItem item) {
        String describedItem="";
        if (item!=null) {
            describedItem=item.getTitle();
            if (describedItem==null || describedItem.length()==0) {
                describedItem=item.getUrl();
                if (describedItem==null || describedItem.length()==0) {
                    describedItem = "";
                } else {
                    describedItem=item.getUrl();
                }
            } else {
                final String title=item.getYear();
                final String album=item.getAlbum();
                final String artist=item.getArtist();
                final boolean haveTitle = title != null && title.length() > 0;
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveArtist = artist != null && artist.length() > 0;

                if (haveTitle || haveAlbum || haveArtist) {
                    describedItem+=" (";
                    if(haveTitle){
                        describedItem+=title;
                        if(haveAlbum){
                            describedItem+=", "+album;
                        }
                        if(haveArtist){
                            describedItem+=", "+artist;
                        }
                    }else if(haveAlbum){
                        describedItem+=album;
                        if(haveArtist){
                            describedItem+=", "+artist;
                        }
                    }else if(haveArtist){
                        describedItem+=artist;
                    }
                    describedItem+=")";
                }

                if(item.shareWithUri()){
                    if(describedItem.length()>0) describedItem+=" ";
                    describedItem+=item.getUrl();
                }
            }
        }

        return describedItem.length()>0 ? getString(R.string.listening_to, describedItem) : describedItem;
    }

	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index with an
	 * item, not a live stream, and for ringtones a cellular check; any failure shows a long toast.
	 * Only when all pass is SetRingtoneService started with the item, the playlist's audio folder
	 * and the type, and its outcome comes back as a broadcast to the ringtone receiver.
	 */
	private void setAsRingtoneType(int selectedItem, int ringtoneType) {
		 String state = Environment.getExternalStorageState();
		 if (Environment.MEDIA_MOUNTED.equals(state)) {
             if (playlist != null) {
                 AudioItem item;
                 if (playlist.isValidIndex(selectedItem)) {
                     item = playlist.getItem(selectedItem);
                 } else {
                     item = null;
                 }
                 if (item != null) {
                     if (item.getTrackType().isLiveStream()) {
                         String toastText=getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType));
                         Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                     } else if (!isCellularUnavailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                         Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                     } else {
                         Intent intent=new Intent(this, SetRingtoneService.class);
                         intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                         intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                         intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                         startService(intent);
                     }
                 } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                 }
             } else {
                 Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
             }
		 } else {
             String toastText=getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType));
             Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		 }
	}

    /**
     * Asks the playlist manager service to load the stored file; the answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver call
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Load saved playlist
        final Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.action.LOAD", null, this,
                Radio76227_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Callers pass 86400000 milliseconds, one day, for normal loads, and 0 when the track info
        // dialog is showing or its data is still being fetched.
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the scroll position that savePlaybackPosition stored, defaulting to row 0 with offset 0.
     * Does nothing without a list view.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            // Update the list view
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76227));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs=getPreferences(Context.MODE_PRIVATE);
            if (prefs!=null) {
                int index=prefs.getInt("listIndex", 0);
                int top=prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index,top);
            }

            // Autostart happens only on a fresh launch, and initialLoad is cleared only when both
            // playlist and service exist, so a call before the service is bound leaves autostart
            // pending for a later call.
            if (initialLoad && playlist != null && audioService != null) {
                // alreadyPlaying is true when the service holds a different playlist: an idle
                // service always starts track 0, a paused service starts it only in that case, and
                // a service paused on this same playlist stays paused.
                boolean alreadyPlaying = !playlist.isSame(audioService
                        .getPlaylist());
                boolean play = false;
                if (audioService.isIdle()) {
                    play = true;
                } else if (audioService.isPaused()) {
                    if (alreadyPlaying) {
                        play = true;
                    }
                }
                if (play) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

	/**
	 * Clears the running task and pending item first, then posts ShowInfoRunnable through the
	 * handler so the dialog work runs on the activity's thread whatever thread delivered the
	 * result.
	 */
	void showTrackInfo(AudioItem item, LoadResult result) {
        loadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShowInfoRunnable(this, item, result));
        }
    }

    /**
     * Needs a non-null item. A null result and the shared LoadResult.empty() instance, compared by
     * identity, both give a bare title and no stream block.
     */
    void setTrackInfo(AudioItem item, LoadResult result) {
        if (result != null && result != LoadResult.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // With a song title the two are joined by a blank line: item "Radio One" and song
            // "Track A" give "Radio One", an empty line, then "Track A".
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: a non-zero stream status reads online and zero reads offline, followed
            // by current and unique listeners, peak, maximum and bitrate.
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
        // Artist, album and year are always emptied here, so onPrepareDialog hides those rows for
        // freshly loaded info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the mode on both the shown playlist and the service's playlist, which may be separate
     * objects, then commits it to preferences; getPlaylistMode reads that preference first, so the
     * stored value wins from then on.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        final Playlist listPlaylist = playlist;
        if(listPlaylist !=null){
            listPlaylist.setMode(mode);
        }
        // The service's playlist is reached only while the service is bound; otherwise the stored
        // preference carries the mode to later loads.
        final Playlist playPlaylist = audioService !=null? audioService.getPlaylist():null;
        if(playPlaylist !=null){
            playPlaylist.setMode(mode);
        }
        // commit writes synchronously, so a getPlaylistMode call straight after sees the new mode.
        final SharedPreferences sharedPreferences=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor prefs=sharedPreferences.edit();
            if(prefs !=null){
                prefs.putString("PLAYLIST_MODE", mode.name());
                prefs.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the mode to the service and the shown playlist and stores it; the repeat button in
     * onClick cycles from this stored value, not from either playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            // The service takes the repeat mode directly, unlike the playlist mode, which is set
            // on the service's playlist.
            audioService.setRepeatMode(mode);
        }
        if(playlist !=null){
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences sharedPreferences=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor prefs=sharedPreferences.edit();
            if(prefs !=null){
                prefs.putString("REPEAT_MODE", mode.name());
                prefs.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(boolean play) {
        // The pause button shows only when playback is wanted and the service holds this playlist;
        // in every other case the play button shows, so exactly one of the two is visible once
        // both views are found.
        final boolean showPause = play && isPlayingPlaylist();

        if(playButton ==null){
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton !=null){
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton ==null){
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if(pauseButton !=null){
            if(showPause){
                pauseButton.setVisibility(View.VISIBLE);
            }else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when a cached copy of the given track exists on disk.
    boolean isCached(String uri) {
        // False without a bound cache service or with an empty URI, in which case the disk is
        // never checked.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

	/**
	 * True only for a non-null value that differs from lastHtml; null input gives false, and a
	 * null lastHtml makes any non-null input differ.
	 */
	boolean isDifferentTrackHtml(String html) {
        boolean differentTrack = false;
        if (html != null) {
            if (!html.equals(lastHtml)) {
                differentTrack = true;
            }
        }
        return differentTrack;
    }

    /**
     * Needs the list adapter set, as updateListView does, because the item is read from it by list
     * position. Hands this playlist to the service, turns off resume-if-paused and asks the
     * service to play the chosen index.
     */
    void playTrack(int selectedItem) {
       if (playlist != null) {
            playlist.setCurrentTrack(selectedItem);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(selectedItem);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // With resume-if-paused off, choosing a track starts that track rather than
                // continuing a paused one.
                audioService.setResumeIfPaused(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", selectedItem);
                startService(intent);

                // Dropping the cached title view lets the next setTrackTitle look it up and lets
                // updateNowPlaying set the new title.
                titleText=null;

                // Binding with the same intent both starts the connection and keeps the play
                // request; when already bound the display is refreshed at once instead.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.debugDump();
                // The playlist field is compared here, and the playlist receiver sets that field
                // to newPlaylist before calling, so for those calls an identical match skips the
                // index search and only the player state is copied.
                if (!currentPlaylist.isIdentical(playlist)) {
                    // When the service holds a playlist that is neither identical to the shown one
                    // nor the same as the new one, the method returns and leaves the service's
                    // playlist untouched.
                    if (!currentPlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when its item still matches the item being
                    // played; otherwise the current item is searched in the new playlist by item
                    // and then by URL, and -1 means not found. For example, a playing item at
                    // index 3 that moved to index 5 in the new list gives 5.
                    int index = currentPlaylist.getCurrentTrack();
                    if (index == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current track as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentTrack(index);
                    }
                }
                // Copying the player state lets the new playlist show the same playing, paused or
                // stopped state the service reports.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

	/**
	 * Null or empty messages are ignored; the single toast is created on first use with empty text
	 * and reused after that.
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
     * Looks up the time view on first use and does nothing if the layout lacks it.
     */
    void setTimeText(String string) {
        if(timeText ==null){
            timeText = (TextView)findViewById(R.id.time_current);
        }
        if (timeText!=null) {
            timeText.setText(string);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels for toasts; setAsRingtoneType only
     * passes those three, and any other value throws IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * statusText is updated before the view lookup, so saved state and the receivers see the
     * latest title even when no title view exists.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (titleText == null) {
            titleText = (TextView) this.findViewById(R.id.track_title);
        }
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Builds an empty playlist from the resource path with the current playlist mode and repeat
     * OFF, parks it in the manager's static slot and sends the four track array ids so the manager
     * service can fill it; the receiver reads the slot back on PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio76227_PlaylistManager.class);
        final PlaylistBuilder playlistBuilder = new PlaylistBuilder(this).setPath("Radio76227/radio_playlist_403249_260045_76227")
                .setLoadMode(LoadMode.AUTOMATIC).setMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName());
        // This local playlist is not stored in the field; the field only changes when the receiver
        // takes the manager's current playlist.
        final Playlist playlist = playlistBuilder.build();

        if (playlist != null) {
            // The slot has to be filled before startService, because the intent carries resource
            // ids and a file name but no playlist.
            Radio76227_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio76227_track_files);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio76227_track_titles);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio76227_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio76227_track_types);

            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
            // playlist receiver.
            showRefreshProgress();
        } else {
        	// When no playlist can be built, the list is still refreshed with whatever playlist
        	// the field already holds.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }

    }

    /**
     * Resolution order: the stored preference, the shown playlist's mode, the service's playlist
     * mode, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final String savedMode = sharedPreferences.getString("PLAYLIST_MODE", null);
            if (savedMode != null) {
                // valueOf needs the stored text to be a PlaylistMode constant name, which is what
                // setPlaylistMode writes through name().
                mode = PlaylistMode.valueOf(savedMode);
            }
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

	/**
	 * Stores the first visible row and its pixel offset so updateListView can restore the same
	 * scroll; row 7 scrolled 20 pixels above the top is saved as index 7, top -20. Called from
	 * onPause and before a refresh.
	 */
	private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                // Save to shared preferences
                prefEditor.putInt("listIndex", index);
                prefEditor.putInt("listTop", top);
                if (playlist != null) {
                    prefEditor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    prefEditor.putInt(CURRENT_TRACK, playlist.getCurrentTrack());
                }
                prefEditor.commit();
            }
        }
    }

    /**
     * The common test for whether the screen should follow the service; it is false while the
     * service is unbound or playing a different playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * Does nothing until timeText has been found, and always leaves the time text visible after
     * stopping the timer.
     */
    void stopProgressTimer() {
        if (progressTimer != null && timeText != null) {
            progressTimer.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * True when no telephony manager is available or the device reports any phone type other than
	 * NONE.
	 */
	private boolean isCellularUnavailable() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes first from the service's now-playing text, wrapped in listening_to and
     * skipped when it equals the no-track string, plus the item URL when shareWithUri allows it;
     * otherwise from describeItem on the playlist's current item.
     */
    private Intent createShareIntent() {
        String title="";
        // hasTrack takes priority even when the service plays a different playlist from the one
        // shown.
        if (audioService !=null && audioService.hasTrack()) {
            String nowPlaying=audioService.getNowPlayingText();
            if(nowPlaying !=null && nowPlaying.length()>0 && !nowPlaying.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item=audioService.getCurrentItem();
            if(item!=null && item.shareWithUri()) {
                if(title.length()>0) title+=" ";
                title+=item.getUrl();
            }
        } else if(playlist !=null && playlist.getCurrentTrack() !=-1){
            title= describeItem(playlist.getCurrentItem());
        }

        // With nothing to describe the text falls back to listening to the app name, so the share
        // text is never empty.
        if(title.length()==0) title= getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));

        final Intent intent=new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        return intent;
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
     * Before the options menu exists it only sets progressWhenReady, which onCreateOptionsMenu
     * applies and onSaveInstanceState preserves across recreation.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

	/**
	 * Clearing progressWhenReady stops a later menu creation from showing a spinner that is no
	 * longer wanted.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

	/**
	 * Acts only while the service holds this playlist: sets the title if the view is not cached
	 * yet, shows the position, schedules updateRunnable while playing and matches the play and
	 * pause buttons to isPlaying.
	 */
	final void updateNowPlaying() {
        // Use the audio service to update now playing
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // Only a missing title view triggers this, so a cached title is not replaced by
                // each call.
                if (titleText == null) {
                   setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 is shown as 0:00.
                int duration = audioService.getPosition();
                if (duration != -1) {
                    String durationTime = TimeFormat.format(duration);
                    setTimeText(durationTime);
                } else {
                    setTimeText("0:00");
                }
                // The runnable is posted on the time view one second ahead, so nothing is
                // scheduled when that view has not been found.
                if (audioService.isPlaying()) {
                    if (timeText != null) {
                        timeText.postDelayed(updateRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist is handed over through the
     * manager's static slot first; the receiver ignores the PLAYLIST_SAVED answer.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.action.SAVE", null, this,
                Radio76227_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio76227_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Started only for a paused service, from the audio receiver and after a playlist load.
     */
    void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

	@Override
	protected void onActivityResult(int requestcode,int resultcode,Intent intent){
		super.onActivityResult(requestcode,resultcode,intent);

	}
	
	@Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Play resumes at the playlist's current track, or 0 without a playlist; pause and stop only
	 * send actions to a bound service.
	 */
	@Override
	public void onClick(View v) {
		 if (v != null) {
	            switch (v.getId()) {
	            case R.id.play:
	                if (audioService != null) {
	                    audioService.setPlaylist(playlist);
	                    audioService.refresh();
	                    Intent intent = new Intent(audioService.getPlayAction(), null,
	                            this, audioService.getClass());
	                    intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX",
	                            playlist != null?playlist.getCurrentTrack():0);
	                    intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
	                    startService(intent);
	                }
	                break;
	            case R.id.pause:
	                if (audioService != null) {
	                    Intent intent = new Intent(audioService.getPauseAction(), null,
	                            this, audioService.getClass());
	                    startService(intent);
	                }
	                break;
	            case R.id.stop:
	                if (audioService != null) {
	                    Intent intent=new Intent(audioService.getStopAction(), null,
	                            this, audioService.getClass());
	                    startService(intent);
	                }
	                break;
	            case R.id.prev:
	                // Prev and next go through the service only when it plays this playlist;
	                // otherwise they move the playlist's own cursor and redraw the list, so the
	                // highlight moves without starting playback.
	                if (isPlayingPlaylist()) {
	                    final Intent intent = new Intent(audioService.getPrevAction(), null,
	                            this, audioService.getClass());
	                    startService(intent);
	                } else if (playlist != null) {
                        playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
	                } else {
	                    Toast.makeText(this, R.string.error_no_playlist,
	                            Toast.LENGTH_LONG).show();
	                }
	                break;
	            case R.id.next:
                    if (isPlayingPlaylist()) {
                        final Intent intent = new Intent(audioService.getNextAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
	                break;
	            case R.id.indicator_shuffle_box:
	                final PlaylistMode mode = getPlaylistMode();
	                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than
	                // SEQUENTIAL switches back to SEQUENTIAL.
	                if (mode == PlaylistMode.SEQUENTIAL) {
	                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	                } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
	                break;
	            case R.id.indicator_repeat_box:

	                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
	                // stored preference, which defaults to OFF when nothing has been saved.
	                switch (RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
	                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
	                break;
	            }
	        }
	}
	
	/**
	 * The item id carries the list position set in onCreateContextMenu and the group id picks the
	 * action; an item id of -1 and unknown groups go to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval;
        int selectedItem = item.getItemId();
        if (selectedItem != -1) {
            // Adding listOffset turns the list position into a playlist index, and each action
            // repeats its own feature-switch check.
            selectedItem = listOffset + selectedItem;
	        switch (item.getGroupId()) {
            case MENU_SET_AS_RINGTONE:
                if (ringtoneEnabled) {
                    setAsRingtoneType(selectedItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_SET_AS_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setAsRingtoneType(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_SET_AS_ALARM_SOUND:
                if (alarmEnabled) {
                    setAsRingtoneType(selectedItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            case MENU_SHARE_THIS_TRACK:
            	if (shareEnabled) {
            		Intent intent;
            		if (playlist != null) {
            		    final AudioItem menuItem = playlist.getItem(selectedItem);
            		    if (menuItem != null) {
            		        final String description = describeItem(menuItem);
            		        final String text = description.length() == 0
            		                ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId))
            		                : description;
            		        intent = new Intent(android.content.Intent.ACTION_SEND);
            		        intent.setType("text/plain");
            		        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            		    } else {
            		        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            		        intent = null;
            		    }
            		} else {
            		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		    intent = null;
            		}
            		if (intent!=null) {
            			startActivity(intent);
            		}
            	}
            	break;
	        case MENU_TRACK_INFO:
                if (playlist!=null) {
                    final AudioItem menuItem=playlist.getItem(selectedItem);
                    if (menuItem != null) {
                        menuItem.getTrackType().isLiveStream();
                        // Only the item is recorded here; onPrepareDialog starts the fetch when
                        // the progress dialog is shown.
                        pendingItem=menuItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
            	break;
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist!=null) {
                    final AudioItem menuItem=playlist.getItem(selectedItem);
                    if (menuItem != null && menuItem.isDownloadable() && !menuItem.getTrackType().isLiveStream()) {
                        // A bound cache service is called directly; otherwise an intent to the
                        // cache service carries the URL and the autoplay flag. Live streams and
                        // items not marked downloadable are skipped.
                        if (audioCacheService!=null) {
                            audioCacheService.download(menuItem.getUrl(), false, true);
                        } else {
                            Intent intent=new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", menuItem.getUrl());
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case MENU_DOWNLOAD_AUDIO:
                if (playlist!=null) {
                    final AudioItem menuItem=playlist.getItem(selectedItem);
                    if (menuItem != null && menuItem.isDownloadable() && !menuItem.getTrackType().isLiveStream()) {
                        if (audioCacheService!=null) {
                            audioCacheService.download(menuItem.getUrl(), false, false);
                        } else {
                            Intent intent=new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", menuItem.getUrl());
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case MENU_CANCEL_DOWNLOAD:
                if (playlist !=null && audioCacheService!=null) {
                    final AudioItem menuItem=playlist.getItem(selectedItem);
                    if (menuItem!=null) {
                        audioCacheService.cancelDownload(menuItem.getUrl());
                    }
                }
                break;
            case MENU_PLAY_THIS_TRACK:
                playTrack(selectedItem);
                break;
            case MENU_RESUME_PLAYING:
                playTrack(selectedItem);
                break;
            case MENU_PAUSE_PLAYING:
                if (audioService != null && playlist != null) {
                    // Pause, stop and reset act on the service only when the item is the current
                    // track of the playlist the service holds.
                    final boolean isCurrent=playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(selectedItem);
                    if (isCurrent) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        final Intent intent=new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_STOP_PLAYING:
                if (audioService != null && playlist != null) {
                    final boolean isCurrent=playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(selectedItem);
                    if (isCurrent) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        final Intent intent=new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_RESET_PROGRESS:
                if (audioService != null && playlist != null) {
                    boolean didProgress=false;
                    // Resetting stores 0 under the track's key in the cache service; for the
                    // current track it also clears the service's resume position, and the list is
                    // redrawn only when something changed.
                    final boolean isCurrent=playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(selectedItem);
                    if (isCurrent) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        audioService.clearResumePosition();
                        if (audioCacheService !=null) {
                            audioCacheService.putInt(playlist.getTrackKey(selectedItem), 0);
                        }
                        didProgress=true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getTrackKey(selectedItem), 0);
                        didProgress=true;
                    }

                    if (didProgress) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case MENU_REMOVE_DOWNLOAD:
                if (playlist!=null) {
                    final AudioItem menuItem=playlist.getItem(selectedItem);
                    if (menuItem!=null) {
                        if (audioCacheService!=null) {
                            audioCacheService.deleteCachedFile(menuItem.getUrl());
                        } else {
                            Intent intent=new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", menuItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            // Unknown groups return straight away with the superclass result, before retval is set
            // to true.
            default:
                return super.onContextItemSelected(item);
            }
            retval = true;
        } else {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }

    /**
     * Inflates the radio controls, wires the play, pause and stop buttons, themes the action bar
     * and restores saved fields. It then either waits for a running playlist manager, asks it to
     * load an expandable playlist, or builds a plain playlist from the resource arrays and shows
     * it at once.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout and
            // findViewById finds the buttons.
            stub.setInflatedId(-1);
            View controlsView=stub.inflate();
            if (controlsView==null) {
                stub.setVisibility(View.GONE);
            }
            else {
                final TextView title = (TextView) controlsView.findViewById(R.id.track_title);
                if (title!=null) {
                    try {
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iex) {
                        // Ignore
                    }
                }
            }
        }

        if (playButton==null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton!=null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton==null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton!=null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton==null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton!=null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final int backgroundId = themeHelper.resolve(this, "classic");
            ActionBarHelper.setup(actionBar, false, backgroundId);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView=getListView();
        registerForContextMenu(listView);

        backgroundImage=(ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null){
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76227_background_image);
        }

        final View frosting=findViewById(R.id.background_frosting);
        if(frosting !=null){
            // ARGB colour: alpha 0x7f is about half opacity over the grey 0x333333.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean lookingForTrackInfo = false;
        // These keys mirror onSaveInstanceState; a restored title is applied straight away through
        // setTrackTitle.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String logMessage = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means a track info fetch was under way, which later forces a
            // zero max age on the playlist load.
            lookingForTrackInfo = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText!=null) {
               setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        // Autostart in updateListView is only wanted on a fresh launch, not after a recreation
        // such as a rotation.
        initialLoad = (savedInstanceState == null);

        // A load or expansion already running sends its own broadcast to the receiver, so no new
        // request is made; a fresh launch still works out the expandable flags, and an expansion
        // in progress shows the spinner.
        if (Radio76227_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                                R.array.Radio76227_track_types,
                                R.array.Radio76227_track_files);
            }
            if (Radio76227_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio76227_track_types, R.array.Radio76227_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 when the track info dialog is showing or being fetched, and one day,
                // 86400000 milliseconds, otherwise.
                loadPlaylist(showingTrackInfo || lookingForTrackInfo ? 0
                        : 86400000L);
            } else {
                // Without expansion the playlist is built from the four resource arrays and shown
                // directly, with no manager service involved.
                final Playlist playList2 = new PlaylistBuilder(this)
                        .setPath("Radio76227/radio_playlist_403249_260045_76227")
                        .setTracks(
                                this,
                                R.array.Radio76227_track_files,
                                R.array.Radio76227_track_titles,
                                R.array.Radio76227_track_descriptions,
                                R.array.Radio76227_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC).setMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

                playlist = playList2;
                updateListView(listView);
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ServiceHelper.init(this);

        Display display=((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display!=null) {
            displayRotation=display.getRotation();
        }
    }

    /**
     * Builds a menu only for a valid playlist index; each entry uses the list position as its item
     * id so onContextItemSelected can find the row again.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedItem = listOffset + mi.position;
        if (playlist != null && playlist.isValidIndex(selectedItem)) {
            AudioItem item = playlist.getItem(selectedItem);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_TRACK_INFO, mi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs the same cellular check that setAsRingtoneType applies, so
            // the entry is hidden exactly when the action would be refused.
            if (ringtoneEnabled) {
                if (isCellularUnavailable()) {
                    menu.add(MENU_SET_AS_RINGTONE, mi.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(MENU_SET_AS_NOTIFICATION_SOUND, mi.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_SET_AS_ALARM_SOUND, mi.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
            	menu.add(MENU_SHARE_THIS_TRACK, mi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is built once per id by the activity's managed dialogs and filled again in
     * onPrepareDialog every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new InfoOkListener(this))
                        .setOnCancelListener(new InfoCancelListener(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new FetchCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action gets its intent when the menu is built, so its text reflects the track
        // at that moment.
        if (showShareAction) {
            final MenuItem shareOption = menu
                    .findItem(R.id.share);
            if (shareOption != null) {
                final ShareActionProvider provider =
                        (ShareActionProvider) shareOption.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Without the refresh item refreshMenuItem stays null, which makes showRefreshProgress
        // only set the pending flag and hideRefreshProgress only clear it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels any running info task and drops pendingItem, then nulls audioService before stopping
     * the timer, and releases the background drawables.
     */
    @Override
    protected void onDestroy() {
	    LifecycleHelper.onDestroy(this);

        super.onDestroy();
	    AudioService service = audioService;

        if(loadTask!=null){
            loadTask.cancel(true);
            loadTask=null;
        }
        pendingItem=null;

	    audioService = null;
        stopProgressTimer();

        if(backgroundImage !=null){
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage=null;
        }
    }

    /**
     * A tap plays the row at once; listOffset maps the position to the playlist index.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	    final int selectedItem = listOffset + position;
	    if(selectedItem >= 0) {
	        playTrack(selectedItem);
	    }
	    super.onListItemClick(l, v, position, id);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            retval = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so updateListView can restore it once the
            // expanded playlist arrives.
            savePlaybackPosition();
            expandPlaylist();
            retval = true;
            break;
        case R.id.share:
        	startActivity(createShareIntent());
        	retval = true;
        	break;
        // The shuffle items leave retval false, so the item is also passed on to ActionBarHelper
        // and the superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist!=null) {
                setRepeatMode(RepeatMode.OFF, null);
                retval=true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist!=null) {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
            	retval=true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist!=null) {
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	retval=true;
            }
            break;
        // This item always shows the no-current-track toast.
        case R.id.goto_current_track:
            if (playlist!=null) {
                final AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            retval = true;
            break;
        }

        // Items not handled here go to ActionBarHelper first and to the superclass only if it does
        // not take them.
        if (!retval) {
            retval = ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
        }

        return retval;
    }
    
    /**
     * Scroll position and player state are saved on every pause so updateListView can restore
     * them.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
	    savePlaybackPosition();
	    retainingInstance = false;
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each optional row, made of heading, divider line and text, is shown only when its
            // field is non-empty; setTrackInfo leaves artist, album and year empty, so those rows
            // are hidden for freshly loaded info.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading=trackInfoView.findViewById(R.id.artist_heading);
                final View artistTail=trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText=(TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist !=null && trackInfoArtist.length()>0) {
                    if (artistHeading!=null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistTail!=null) artistTail.setVisibility(View.VISIBLE);
                    if (artistText!=null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading!=null) artistHeading.setVisibility(View.GONE);
                    if (artistTail!=null) artistTail.setVisibility(View.GONE);
                    if (artistText!=null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeading=trackInfoView.findViewById(R.id.album_heading);
                final View albumTail=trackInfoView.findViewById(R.id.album_line);
                final TextView albumText=(TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum !=null && trackInfoAlbum.length()>0) {
                    if (albumHeading!=null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumTail!=null) albumTail.setVisibility(View.VISIBLE);
                    if (albumText!=null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading!=null) albumHeading.setVisibility(View.GONE);
                    if (albumTail!=null) albumTail.setVisibility(View.GONE);
                    if (albumText!=null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeading=trackInfoView.findViewById(R.id.year_heading);
                final View yearTail=trackInfoView.findViewById(R.id.year_line);
                final TextView yearText=(TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear !=null && trackInfoYear.length()>0) {
                    if (yearHeading!=null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearTail!=null) yearTail.setVisibility(View.VISIBLE);
                    if (yearText!=null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading!=null) yearHeading.setVisibility(View.GONE);
                    if (yearTail!=null) yearTail.setVisibility(View.GONE);
                    if (yearText!=null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading=trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastTail=trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText=(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast !=null && trackInfoShoutcast.length()>0) {
                    if (shoutcastHeading!=null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastTail!=null) shoutcastTail.setVisibility(View.VISIBLE);
                    if (shoutcastText!=null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading!=null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastTail!=null) shoutcastTail.setVisibility(View.GONE);
                    if (shoutcastText!=null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                
                final View descriptionHeading=trackInfoView.findViewById(R.id.description_heading);
                final View descriptionTail=trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText=(TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription !=null && trackInfoDescription.length()>0) {
                    if (descriptionHeading!=null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionTail!=null) descriptionTail.setVisibility(View.VISIBLE);
                    if (descriptionText!=null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        
                        // The saved scroll offset is applied in a runnable posted to the scroll
                        // view, so it runs after the new text has been laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView!=null){
                            scrollView.post(new Radio76227ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading!=null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionTail!=null) descriptionTail.setVisibility(View.GONE);
                    if (descriptionText!=null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }

            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams fetch metadata with MetadataTask2 unless the URI matches lastHtml, in
            // which case an empty result is shown without fetching; assets are read from the
            // packaged files and other tracks are loaded from their URL.
            final AudioItem getTrackItem=pendingItem;
            if (getTrackItem!=null) {
                if (getTrackItem.getTrackType().isLiveStream()) {
                    final String uri=getTrackItem.getUrl();
                    if (isDifferentTrackHtml(uri)) {
                        pendingItem=getTrackItem;
                        final HtmlLoadListener listener=new HtmlLoadListener(this, getTrackItem);
                        final MetadataTask2 metadataTask=new MetadataTask2(listener);
                        loadTask=metadataTask;
                        metadataTask.execute(new String[] { uri });
                    } else {
                        showTrackInfo(getTrackItem, LoadResult.empty());
                    }
                } else {
                    pendingItem=getTrackItem;
                    final Radio76227TrackLoadListener listener=new Radio76227TrackLoadListener(this, getTrackItem);
                    if (getTrackItem.isAsset()) {
                        final AssetLoadTask assetLoadTask = new AssetLoadTask(listener);
                        loadTask=assetLoadTask;
                        try {
                            String file=getTrackItem.getUrl();
                            // A null playlist counts as no folder. The asset path is folder/file
                            // when the playlist has a folder, and the bare URI otherwise.
                            String folder=playlist!=null ? playlist.getAudioFolder() : null;
                            if (folder!=null && !"".equals(folder)) {
                                file=folder+"/"+file;
                            }
                            assetLoadTask.execute(getAssets().openFd(file));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and the error is posted to the handler rather than shown
                            // from here.
                            loadTask=null;
                            pendingItem=null;
                            if (handler !=null) {
                                handler.post(new LoadErrorRunnable(this, getTrackItem));
                            }
                        }
                    } else {
                        final MetadataTask metadataTask=new MetadataTask(listener);
                        loadTask=metadataTask;
                        metadataTask.execute(new String[] { getTrackItem.getUrl() });
                    }
                }
            } else {
                // With no pending item, for example after an earlier fetch already finished, the
                // no-track message is posted instead.
                if (handler !=null) {
                    handler.post(new Radio76227NoTrackRunnable(this));
                }
            }

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result;
        result = super.onPrepareOptionsMenu(menu);
        return result;
    }


	/**
	 * Only expandable playlists react: an EXPANDED status rebuilds the playlist and a SAVED status
	 * reloads it with a one-day max age; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if(playlistExpandable) {
            LifecycleHelper.onRestart();
		    final PlaylistStatus playlistStatus = Radio76227_PlaylistManager.readStatus(this);
		    if (playlistStatus == PlaylistStatus.EXPANDED) {
		        expandPlaylist();
		    } else if (playlistStatus == PlaylistStatus.SAVED) {
		        loadPlaylist(86400000L);
		    }
		}
	}

    /**
     * The list state is only held here; onResume applies it once and then drops it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState=null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

	/**
	 * Keys mirror the restore in onCreate; the dialog's scroll position is read live from its
	 * view, and only while the dialog is showing.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState= getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (pendingItem!=null) {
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
        outState.putBoolean("StartProgressWhenActionReady",
                progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service once, guarded by bindRequested, and registers each of the three
     * receivers only if it is not registered yet; updateNowPlaying then does nothing until the
     * service is connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackMode=PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested=true;
            Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each filter includes the default category, and only the actions added to a filter reach
        // its receiver.
        if (this.audioServiceReceiver==null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver=new Radio76227$AudioServiceReceiver(this);
            if (this.audioServiceReceiver!=null) {
                registerReceiver(this.audioServiceReceiver , filter);
            }
        }

        if (this.ringtoneReceiver==null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver=new Radio76227$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver!=null) {
                registerReceiver(this.ringtoneReceiver , filter);
            }
        }

        if (this.playlistManagerReceiver==null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76227.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver=new Radio76227$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver!=null) {
                registerReceiver(this.playlistManagerReceiver , filter);
            }
        }

        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio76227_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // unbindService is called only after a bind has been requested, since unbinding a
        // connection that was never bound throws IllegalArgumentException.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested=false;
        }

        // Receivers are nulled after unregistering so onStart registers fresh ones next time.
        if (audioServiceReceiver!=null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver=null;
        }

        if (ringtoneReceiver !=null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver =null;
        }

        if (playlistManagerReceiver !=null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver =null;
        }

        // Cached views are dropped so lookups after a restart find the current views.
        titleText=null;
        seekBar=null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service=audioService;
    }

}
