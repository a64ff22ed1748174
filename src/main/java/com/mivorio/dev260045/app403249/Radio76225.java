/*
 * Runs the radio screen: a list of the playlist's tracks and controls that command an audio
 * service through intents while reading its state through a bound reference. onCreate builds the
 * views and either asks a playlist manager service to load or expand the playlist or builds it
 * directly from resource arrays. onStart binds the audio service and registers three broadcast
 * receivers, and onStop saves, unbinds and unregisters. The receivers and service connections call
 * back into the package-visible fields and methods, so audioService, playlist and the cached views
 * are shared state that may be null at any point. Shuffle and repeat modes persist in named shared
 * preferences, and the list position in the activity's own preferences.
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

/**
 * Acts as the click listener that onCreate sets on the play, pause and stop buttons.
 */
public class Radio76225 extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean sEnabled = true;
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    /**
     * Named preferences file holding the shuffle and repeat modes; kept apart from getPreferences,
     * where saveListState stores the list position.
     */
    private final static String AUDIO_PREFERENCES_NAME = "com.mivorio.dev260045.app403249.AudioActivity";
    /**
     * Written by saveListState next to listIndex and listTop in the activity's own preferences, as
     * is PLAYER_STATE.
     */
    private final static String CURRENT_TRACK_INDEX = "currentTrack";
    /**
     * Bundle key under which lastHtml survives recreation of the activity.
     */
    private final static String LAST_BAD7_HTML = "LastBad7Html";
    private final static String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private final static String REPEAT_MODE_KEY = "REPEAT_MODE";
    private final static String PLAYER_STATE = "playerState";
    /**
     * This key and the ones below are used only in the instance-state bundle, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Stores refreshProgressActive, which records that a spinner was asked for before the refresh
     * menu item existed.
     */
    private final static String REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
    private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Dialog ids handled in onCreateDialog and onPrepareDialog; any other id is passed to the
     * superclass.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Cancelled and cleared in onStop when set.
     */
    private CacheSyncTask4 refreshTask;
    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity; used to deliver track info results and errors.
     */
    private final Handler uiHandler = new Handler();
    /**
     * The refresh action item, kept only when onCreateOptionsMenu keeps the refresh entry, so that
     * the spinner view can be swapped in and out.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a spinner is wanted but no menu item exists yet; onCreateOptionsMenu then shows
     * it.
     */
    private boolean refreshProgressActive;
    /**
     * Whether the options menu keeps the refresh entry; set when the playlist can be expanded.
     */
    private boolean needRefreshAction;
    /**
     * onPrepareDialog fills the track info dialog only while this is set.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * Track info dialog fields, filled by setTrackInfo or from the saved bundle; a null or empty
     * field hides its section in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Track whose info is being fetched; saved in the bundle so a recreated activity still knows
     * about the request, and cleared by fetchTrackInfo when the result arrives.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata or asset load, cancelled in onDestroy.
     */
    Cancellable infoLoadTask;
    /**
     * True when the track resources allow expansion; decides whether the playlist manager loads,
     * saves and reloads the playlist.
     */
    private boolean playlistExpandable;
    boolean stopping = false;
    /**
     * List scroll state taken from the restored bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Last HTML seen; isNewHtml compares against it. volatile, so a write from any thread is seen
     * by the others.
     */
    volatile String lastHtml;
    /**
     * True only on a fresh start without a saved bundle; updateList may then start track 0 once
     * and clears it.
     */
    boolean initialLoad;
    /**
     * Set when the configuration is retained and reset in every onPause.
     */
    private boolean retainingConfig;
    /**
     * Display rotation read in onCreate, or -1 when no display was found.
     */
    private int rotation = -1;
    /**
     * -1 until onCreate reads it from ActionBarHelper; also picks the app name used in share text.
     */
    int themeIndex = -1;
    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlaybackMode playerMode = PlaybackMode.STREAM;
    /**
     * Created once by showToast and reused, so each new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;

    /**
     * Null until the service connection supplies it and again after onDestroy; almost every use is
     * guarded by a null check.
     */
    AudioService audioService;
    private Radio76225$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * When null, downloads and deletions fall back to starting the cache service with an intent.
     */
    AudioCacheService audioCacheService;
    private Radio76225$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio76225$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * The playlist shown in the list; it may be a different object from the service's playlist,
     * and isSame decides whether they count as the same playlist.
     */
    Playlist playlist;
    /**
     * Together with bindRequested it keeps bind and unbind paired: onStart binds only when neither
     * flag is set, playTrack binds whenever not yet bound, and onStop unbinds when either is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    TextView currentTimeView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    String statusText;

    /**
     * Connection that receives the audio service; the same object is passed to bindService and
     * unbindService.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnectionCopy(this);

    CacheStore expandTask;

    private ServiceConnection cacheConnection = new CacheServiceConnectionCopy(this);
    /**
     * Added to each list position to get the playlist index, as in onListItemClick and both
     * context menu methods.
     */
    private int listOffset;
    /**
     * Repeating toggle of the time view, started by startBlinking while paused and stopped by
     * stopBlinking.
     */
    RepeatingTask progressIndicator = new RepeatingTask(new VisibilityToggleCopy(this));
    /**
     * Posted on the time view one second after refreshPlaybackUi sees the service playing; its
     * pending post is removed in onDestroy.
     */
    Runnable progressUpdater = new ProgressUpdaterCopy(this);

    /**
     * Build a string describing a track, as "Title (Artist, Album, Year)" with whatever parts
     * are available.
     * @param item the track
     * @return a string describing the track
     */
    private String buildTrackLabel(AudioItem item) {
        // Starts empty, so a null item, or one with neither title nor URI, gives an empty string,
        // which is returned without listening_to.
        String text = "";
        if (item != null) {
            String title = item.getTitle();
            // Only a titled item gets the bracketed details; an untitled one is labelled by its
            // URL alone.
            if (title != null && title.length() > 0) {
                text = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parts are joined with ", " in the order artist, album, year. Example: title
                // "Song", no artist, album "A", year "1999" gives "Song (A, 1999)"; a year alone
                // gives "Song (1999)".
                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";
                    if (haveArtist) {
                        text += artist;
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Items shared by URI get their URL appended after a space, even when no details
                // were added.
                if (item.shareWithUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUrl();
                }
            } else {
                // An untitled item with an empty or null URL leaves text empty.
                String filename = item.getUrl();
                if (filename != null && filename.length() > 0) {
                    text = item.getUrl();
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    /**
     * Set an audio item as the device's ringtone, notification sound, or alarm sound.
     * @param position the position of the item in the playlist
     * @param type the type of sound, as one of RingtoneManager.TYPE_RINGTONE,
     * RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
     */
    private void setAsSound(int position, int type) {
        // Setting a sound needs mounted external storage; otherwise a toast names the type of
        // sound that could not be set.
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // An out-of-range position leaves item null and reports that the selected item
                // could not be found.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // Live streams are refused, and a ringtone is refused on devices whose
                    // TelephonyManager reports no phone type.
                    if (item.getTrackType().isStream()) {
                        final String typeName = getRingtoneTypeName(type);
                        final String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService does the work with the item, the playlist's audio
                        // folder and the sound type; its result comes back as a broadcast to
                        // setRingtoneReceiver.
                        Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                        setIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                        setIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setIntent);
                    }
                } else {
                    final String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // type must be one of the three RingtoneManager constants, or getRingtoneTypeName
            // throws IllegalArgumentException before any toast shows.
            final String typeName = getRingtoneTypeName(type);
            final String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ask the playlist manager to load the playlist from its local file.
     * @param maxAgeMillis the maximum age the file can be
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
        // playlistManagerReceiver; the latter makes the activity expand the playlist instead.
        // onCreate passes 0 as the maximum age when track info is pending.
        Intent loadIntent = new Intent("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.action.LOAD", null,
                this, Radio76225_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                "Radio76225_playlist.json");
        loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Show the playlist in the list, restore the scroll position, and on the initial load start
     * the first track if the service calls for it.
     * @param list a ListView user interface element
     */
    void updateList(ListView list) {
        if (list != null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // PlaylistAdapter so the list keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76225));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Scroll back to where we were before
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // Restores the first visible row and its pixel offset written by saveListState; both
            // default to 0, the top of the list.
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, y);
            }

            // Runs once per fresh start and only when playlist and service are both present;
            // initialLoad is cleared even when no track is started.
            if (initialLoad && playlist != null && audioService != null) {
                boolean inService = playlist.isSame(audioService.getPlaylist());

                // Starts track 0 when the service is idle, or stopped on another playlist; a
                // service that is playing, paused, or stopped on this playlist is left alone.
                if (audioService.isIdle() || (audioService.isStopped() && !inService)) {
                    playTrack(0);
                }

                initialLoad = false;
            }
        }
    }

    /**
     * Clear the pending track info request and pass the result on to the UI thread
     * @param item the track
     * @param result the stream metadata, if any
     */
    void fetchTrackInfo(AudioItem item, LoadResult result) {
        // Clearing these marks the info request as finished, so onSaveInstanceState stops saving a
        // pending item and onDestroy has nothing to cancel.
        infoLoadTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            // The rest of the work runs on the handler's thread through the posted runnable.
            uiHandler.post(new PlaybackStarterCopy(this, item, result));
        }
    }

    /**
     * Fill in the track info fields from a track and its stream metadata
     * @param item the track
     * @param result the stream metadata, if any
     */
    void setTrackInfo(AudioItem item, LoadResult result) {
        // Compared by reference with the value LoadResult.empty() returns; a null result takes the
        // else branch too.
        if (result != null && result != LoadResult.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes below the track title after two line separators, giving
            // a blank line between them.
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online when the stream status is non-zero and offline otherwise,
            // then current and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()),
                            Integer.valueOf(result.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections; the
        // description always comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Set the mode used for playlist advancing
     * @param mode the new mode
     * @param message message to show
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Sets the mode on both the activity's and the service's playlist, which may be different
        // objects, then saves it so getPlaylistMode returns it later.
        if (playlist != null) {
            playlist.setMode(mode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                // commit writes the preferences file synchronously on the calling thread.
                editor.commit();
            }
        }

        // Menu selections pass null and show nothing; the shuffle box in onClick passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Set the mode used for repeat advancing
     * @param mode the new mode
     * @param message message to show
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service receives the mode directly and the playlist keeps its own copy; the saved
        // key is what the repeat box in onClick cycles from.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Update the current time text
     * @param time the text to display
     */
    void setCurrentTime(String time) {
        // Found once and cached; this field is not cleared in onStop, unlike the title view and
        // seek bar.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Update the track title text
     * @param title the text to display
     */
    final void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so the title goes into the saved
        // bundle and the receivers can compare against it.
        statusText = title;
        // trackTitleView is cleared in playTrack and onStop, so the next call looks the view up
        // again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Show the pause button while this playlist is playing, the play button otherwise
     * @param show true if the service is playing
     */
    void updatePlayPauseButtons(boolean show) {
        // Exactly one of play and pause is visible: pause only when show is true and the service
        // holds this playlist.
        boolean isThisPlaylist = show && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check whether the audio cache already holds a file for a URI.
     * @param uri the URI to check
     * @return true if the cached file exists
     */
    boolean isCached(String uri) {
        // False without a cache service or with a null or empty URI; otherwise checks whether a
        // file exists at the path the cache service gives for the URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Determine whether an HTML blob is new and ready for processing.
     * @param html the blob to check
     * @return true if the blob is new
     */
    boolean isNewHtml(String html) {
        // null never counts as new; any other string is new unless it equals lastHtml, which this
        // method does not update.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Start playing a track of this playlist
     * @param position the index of the track
     */
    void playTrack(int position) {
        if (playlist != null) {
            // The playlist handed to the service below already has the chosen track marked
            // current.
            playlist.setCurrentTrack(position);
        }
        // Reads the item through the list adapter, so updateList must already have set one; the
        // position comes from the list or updateList.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // The track is started fresh rather than resuming a paused one.
            audioService.setResumeIfPaused(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", position);
            startService(playIntent);
            // With the cached view dropped, refreshPlaybackUi writes the now-playing text again,
            // since it sets the title only when this reference is null.
            trackTitleView = null;
            // Binds with the same play intent when not yet bound; once bound, the display is
            // refreshed straight away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the service's current track
     * selected if the playlist is the one it is playing
     * @param newPlaylist the new playlist
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.debugDump();
                // isIdentical is checked against the playlist field, which the receivers set to
                // newPlaylist just before calling; in that case only the player state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playlist that isSame does not match returns early, leaving the
                    // service untouched.
                    if (!servicePlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the service's current
                    // item; otherwise finds that item in the new playlist, first as an item and
                    // then by URL, or ends with -1.
                    int currentIndex = servicePlaylist.getCurrentTrack();
                    if (currentIndex == -1
                            || !AudioItem.isSameTrack(servicePlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOfItem(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current track as it
                    // was.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentTrack(currentIndex);
                    }
                }
                // The service's player state is copied whenever the service held a playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service held no playlist, so the service ends up with
            // newPlaylist on every path that does not return early.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Ask the playlist manager to expand the playlist from the track resources
     */
    final void expandPlaylist() {
        // Start playlist manager to expand on background thread
        Intent expandIntent = new Intent("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio76225_PlaylistManager.class);
        // Built without setTracks, unlike the direct build in onCreate; the track resource ids
        // travel in the intent for the manager to expand.
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Radio76225/radio_playlist_403249_260045_76225")
                .setLoadMode(LoadMode.AUTOMATIC)
                .setMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // Published through the manager's static slot before the service starts; the receiver
            // reads the result from the same slot.
            Radio76225_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio76225_track_files);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio76225_track_titles);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio76225_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio76225_track_types);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                    "Radio76225_playlist.json");
            // Asks the manager to save after expanding, to the same file that loadPlaylist reads.
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // Hidden again by the receiver on PLAYLIST_EXPANDED or an ERROR_EXPANDING error.
            showRefreshProgress();
        } else {
            // When the builder returns null, the current playlist is shown again after the toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Get the current playlist mode, falling back to defaults if needed
     * @return the current playlist mode
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String saved = prefs != null ? prefs.getString(PLAYLIST_MODE_KEY, null) : null;
        // A saved name wins; valueOf throws IllegalArgumentException if the stored string names no
        // PlaylistMode.
        if (saved != null) {
            mode = PlaylistMode.valueOf(saved);
        }
        // With no saved name, falls back to the activity's playlist, then the service, then
        // SEQUENTIAL; a null mode from the playlist or service is returned as it is.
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
     * Get the current repeat mode
     * @return the current repeat mode
     */
    RepeatMode getRepeatMode() {
        // Returns OFF in every case without reading the saved key, so playlists installed by
        // playlistManagerReceiver always start with repeat off.
        return RepeatMode.OFF;
    }

    /**
     * Save the list position so we can restore it later
     */
    private void saveListState() {
        SharedPreferences prefs;
        // Records the first visible row and its top pixel offset; y is 0 when the list has no
        // children and may be negative for a partly scrolled row.
        final int index = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int y = (itemView == null) ? 0 : itemView.getTop();
        prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                // Player state and current track are written only with a playlist; getPlayerState
                // must be non-null here, since name() is called on it.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_INDEX, playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    /**
     * If the audio service is playing the same playlist currently selected in  this activity,
     * return true. If it is playing a different playlist, return false.
     * @return true if service is playing the same playlist, false otherwise
     */
    final boolean isPlayingThisPlaylist() {
        // False whenever the service or the playlist is null; the playlists are compared with
        // isSame, not by reference.
        return audioService != null && playlist != null
                && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * Stop blinking the current time and show it again
     */
    void stopBlinking() {
        // Runs only once the time view has been looked up, and forces it visible after stopping
        // the indicator.
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start blinking the current time
     */
    void startBlinking() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    /**
     * Reset the seek bar and the current time
     */
    void resetPosition() {
        // One of the places where seekBar is looked up; onStop clears it again.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Show a toast with the specified text unless it is null
     * @param text text to display in the toast
     */
    private void showToast(String text) {
        // The toast is created once with empty text and reused; null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Build the intent used to share what is being listened to
     * @return a send intent with the share text
     */
    private Intent createShareIntent() {
        String shareText = "";
        // With a current track in the service, shares its now-playing text unless that is empty or
        // the no-track string, then appends the URL when the item is shared by URI.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shareWithUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        // An empty result falls back to the listening-to text with the app name for the current
        // theme.
        String text = shareText.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex))
                : shareText;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handle button clicks
     * @param v the View that received the event
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Play hands the activity's playlist to the service and starts its current track,
                // or track 0 without a playlist; nothing happens before the service connects.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int track = 0;
                    if (playlist != null) {
                        track = playlist.getCurrentTrack();
                    }
                    playIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", track);
                    playIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);

                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop send the service's own actions and do nothing before it connects.
                if (audioService != null) {
                    Intent playIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent playIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it is told to move; otherwise only the
                // activity's playlist moves its current track and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    Intent playIntent = new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent playIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Flips between the two modes using the effective mode (saved, playlist, service
                // or SEQUENTIAL); any mode other than SEQUENTIAL switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles the saved repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
                // starting from OFF when nothing is saved. Example: saved ONE_TRACK becomes
                // ALL_TRACKS with the repeating-all toast. valueOf throws on a stored name that
                // matches no constant.
                RepeatMode mode = RepeatMode.OFF;
                SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES_NAME, Context.MODE_PRIVATE);
                String saved = prefs != null ? prefs.getString(REPEAT_MODE_KEY, null) : null;
                if (saved != null) {
                    mode = RepeatMode.valueOf(saved);
                }
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handle a context menu selection
     * @param menuItem the selected item
     * @return true if the selection was handled, false otherwise
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean processed = false;
        // The item id carries the list position passed to menu.add in onCreateContextMenu, and the
        // group id selects the action; an id of -1 goes straight to the superclass.
        final int position = menuItem.getItemId();
        if (position != -1) {
            processed = true;

            // Example: list position 2 with listOffset 0 acts on playlist index 2.
            int correctedPosition = position + listOffset;

            switch (menuItem.getGroupId()) {
                // Groups 1 to 4 and 6 match the items onCreateContextMenu adds; the enabled flags
                // are checked again before acting.
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(correctedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(correctedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(correctedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(correctedPosition);
                            if (item != null) {
                                String shareText = buildTrackLabel(item);
                                // An item with neither title nor URL is shared with the app-name
                                // text.
                                if (shareText.length() == 0) {
                                    final String message = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                    shareText = message;
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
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
                        AudioItem item = playlist.getItem(correctedPosition);
                        if (item != null) {
                            item.getTrackType().isStream();
                            // Stores the item and shows the progress dialog; onPrepareDialog then
                            // starts the info fetch for pendingTrackInfoItem.
                            pendingTrackInfoItem = item;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(correctedPosition);
                        // Only downloadable, non-stream items are fetched: directly through the
                        // connected cache service, otherwise by a DOWNLOAD intent with autoplay
                        // true.
                        if (item != null && item.isDownloadable()
                                && !item.getTrackType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUrl(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                        item.getUrl());
                                downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY",
                                        true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(correctedPosition);
                        // As the previous group, but with autoplay false.
                        if (item != null && item.isDownloadable()
                                && !item.getTrackType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUrl(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                        item.getUrl());
                                downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY",
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the connected cache service; there is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(correctedPosition);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(correctedPosition);
                    break;
                case 15:
                    playTrack(correctedPosition);
                    break;
                case 16:
                    // Pause and stop apply only when the row is the current track of the playlist
                    // the service holds; refresh and setResumeIfPaused(false) run before the
                    // intent is sent.
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist())
                            && playlist.isCurrentTrack(correctedPosition)) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        Intent playIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(playIntent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist())
                            && playlist.isCurrentTrack(correctedPosition)) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        Intent playIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(playIntent);
                    }
                    break;
                case 18:
                    // Stops the service first if the chosen row is its current track. In either
                    // case 0 is stored under the track's key in the cache service and the list is
                    // redrawn.
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        if (playlist.isSame(audioService.getPlaylist())
                                && playlist.isCurrentTrack(correctedPosition)) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            // The current track also loses the service's own resume position.
                            audioService.clearResumePosition();
                            if (audioCacheService != null) {
                                final String uri = playlist.getTrackKey(correctedPosition);
                                audioCacheService.putInt(uri, 0);
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            final String uri = playlist.getTrackKey(correctedPosition);
                            audioCacheService.putInt(uri, 0);
                            updated = true;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file through the connected cache service, otherwise by a
                    // DELETE intent.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(correctedPosition);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item.getUrl());
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                        item.getUrl());
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Any other group is left to the superclass.
                    processed = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            processed = super.onContextItemSelected(menuItem);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is switched to the radio controls layout before inflating; -1 is View.NO_ID, so
        // the inflated layout keeps its own id.
        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(-1);
            View inflatedStub = controls.inflate();
            if (inflatedStub == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflatedStub.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a colour string it cannot
                        // parse; that is ignored and the layout's colour stays.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Each of play, pause and stop is optional and, when found, is wired to onClick.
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
        // -1 means not yet read, so the theme comes from ActionBarHelper once.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setup(bar, false, sThemeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }

        final ListView list = getListView();
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76225_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending;
        // A recreated activity restores the track info and refresh state; a pending item or a
        // showing dialog both count as track info pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            String message = "got mLastBad7Html: " + lastHtml;
            pendingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored title is shown right away rather than waiting for a broadcast.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressActive = savedInstanceState.getBoolean(REFRESH_IN_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        // True only without a saved bundle, which lets updateList start playback once.
        initialLoad = savedInstanceState == null;
        // When the manager is idle, an expandable playlist is loaded from its file and any other
        // is built here from the resource arrays; when it is busy, only the refresh flags are set
        // and the spinner shown during an expansion.
        if (!Radio76225_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio76225_track_types,
                    R.array.Radio76225_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis;
                // Pending track info passes a maximum age of 0; otherwise 86400000 ms, which is 24
                // hours.
                if (!showingTrackInfo && !trackInfoPending) {
                    maxAgeMillis = 86400000L;
                } else {
                    maxAgeMillis = 0L;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // No need for save or PlaylistManager here
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio76225/radio_playlist_403249_260045_76225")
                        .setTracks(this, R.array.Radio76225_track_files, R.array.Radio76225_track_titles,
                                R.array.Radio76225_track_descriptions, R.array.Radio76225_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                // The direct build needs no manager, so the list is filled here; an expandable
                // playlist is shown later by the receiver.
                updateList(list);
            }
        } else {
            // A recreated activity keeps the flags restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio76225_track_types,
                        R.array.Radio76225_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio76225_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Ensure we control the volume as media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ServiceHelper.init(this);

        // Remember the current display rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Without a display, rotation stays -1.
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Cast without a check; the list view, the only view registered here, supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Offset from the list position to the playlist index
        int correctedPosition = info.position + listOffset;

        // No menu is built for an invalid index; each item's id is the list position, and
        // onContextItemSelected adds listOffset again.
        if (playlist != null && playlist.isValidIndex(correctedPosition)) {
            AudioItem item = playlist.getItem(correctedPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only with telephony, the same check setAsSound makes.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Return true if the device has telephony, or if that can't be determined.
     * @return true unless the device has no phone
     */
    private boolean hasTelephony() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Convert a RingtoneManager type to the corresponding string resource and return it.
     * @param type the type
     * @return the corresponding string resource
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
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
                // Any other type is rejected with an exception rather than given a null name.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Create a dialog for displaying help or info
     * @param id the dialog to show
     * @return the dialog that was created
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // fields; managed dialogs are created once per id and then only prepared again.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new LoadingCancelListener(this))
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                // Indeterminate progress shown while onPrepareDialog fetches the info; cancelling
                // it goes to TaskCancelListener.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Create the options menu
     * @param menu the menu
     * @return true if the menu should be displayed, false otherwise
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With showShareAction set, the share item gets a provider holding a fresh share intent;
        // otherwise the item is removed.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeps the refresh item only when needed, and shows any spinner that was asked for before
        // the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Do cleanup for the activity
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService finishingService = audioService;
        // Cancels a running info load and forgets the pending item.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        stopBlinking();
        if (currentTimeView != null) {
            // Removes a progress update that refreshPlaybackUi may have posted.
            currentTimeView.removeCallbacks(progressUpdater);
        }
        if (backgroundImage != null) {
            // Clears both drawables so the image view no longer holds them.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative corrected position is ignored; otherwise the track plays before the default
        // handling runs.
        int correctedPosition = position + listOffset;
        if (correctedPosition >= 0) {
            playTrack(correctedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handle Options menu selections
     * @param item the item that was selected
     * @return true if the selection was handled, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        // Shuffle items leave processed false, so after the mode changes they still pass to
        // ActionBarHelper and the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent playIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(playIntent);
                }
                processed = true;
                break;
            case R.id.refresh:
                // The list position is saved first so updateList can scroll back once the expanded
                // playlist arrives.
                saveListState();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items are handled only with a playlist; without one they fall through to
                // the helpers.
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
                    AudioService service = audioService;
                }
                // This item always ends with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            default:
                break;
        }
        // Unhandled items go to ActionBarHelper first, then the superclass.
        if (!processed) {
            processed = ActionBarHelper.onOptionsItemSelected(this, item);
            if (!processed) {
                processed = super.onOptionsItemSelected(item);
            }
        }
        return processed;
    }

    /**
     * Remember that the configuration is being retained
     * @return the state retained by the superclass
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Hide the progress indicator
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Removing the action view brings back the plain refresh item; the flag is cleared so
            // onCreateOptionsMenu shows no spinner later.
            refreshMenuItem.setActionView(null);
        }
        refreshProgressActive = false;
    }

    /**
     * Update the track title and position indicators
     */
    final void refreshPlaybackUi() {
        // Does nothing unless the service holds this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is written only while trackTitleView is null, which playTrack and
                // onStop arrange; setTrackTitle caches the view again, so later updates come from
                // broadcasts.
                if (trackTitleView == null) {
                    String name = audioService.getNowPlayingText();
                    setTrackTitle(name);
                }

                final int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    String positionText = TimeFormat.format(position);
                    setCurrentTime(positionText);
                } else {
                    String positionText = "0:00";
                    setCurrentTime(positionText);
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Schedules progressUpdater 1000 ms later on the time view, only while the
                        // service is playing.
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                String positionText = "0:00";
                setCurrentTime(positionText);
            }
            // The buttons follow isPlaying even when the service has no track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Ask the playlist manager to save the playlist to its local file
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.action.SAVE", null,
                this, Radio76225_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                "Radio76225_playlist.json");
        // The playlist travels through the manager's static current playlist rather than as an
        // intent extra, and is set before the service starts.
        Radio76225_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Save the list position when the activity is paused
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // The list position is saved on every pause, then retainingConfig is reset.
        saveListState();
        retainingConfig = false;
    }

    /**
     * Update the information in the track info dialog
     * @param id the dialog being prepared
     * @param dialog the dialog to update
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG:
                // do-while(false) lets break skip the filling when info should not be shown or no
                // view exists.
                do {
                    if (!showingTrackInfo || trackInfoView == null) {
                        break;
                    }
                    TextView text = null;
                    View heading = null;
                    View line = null;

                    // Populate the track title, either provided or generic
                    text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // A null or empty title shows the generic no-title text.
                        if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                            text.setText(getString(R.string.track_has_no_title));
                        } else {
                            text.setText(trackInfoTitle);
                        }
                    }

                    // Show the artist and its contents or hide it
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section shows its heading, divider and text together when its
                    // field is non-empty and hides all three otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    // Show the album and its contents or hide it
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    // Show the year and its contents, or hide them if there is no year
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    // Show the Shoutcast text and its contents, or hide it
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    // Show the description and its contents or hide them
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                // The scroll is posted to the scroll view's queue rather than run
                                // now.
                                scroll.post(new ScrollToBottomRunnable(this, scroll));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                } while (false);
                break;
            case GETTING_TRACK_INFO_DIALOG:
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Streams fetch metadata from their URL unless it equals lastHtml, in which
                    // case an empty result is delivered at once; other tracks read their own
                    // metadata, from assets or by URL.
                    if (item.getTrackType().isStream()) {
                        String html = item.getUrl();
                        if (isNewHtml(html)) {
                            pendingTrackInfoItem = item;
                            ItemLoadListener callback = new ItemLoadListener(this, item);
                            MetadataTask2 task = new MetadataTask2(callback);
                            infoLoadTask = task;
                            task.execute(new String[]{item.getUrl()});
                        } else {
                            fetchTrackInfo(item, LoadResult.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                        if (item.isAsset()) {
                            AssetLoadTask loadTask = new AssetLoadTask(callback);
                            infoLoadTask = loadTask;
                            try {
                                String filename = item.getUrl();
                                final String folder = playlist != null ? playlist.getAudioFolder() : null;
                                // Asset names get the playlist's audio folder as a prefix when it
                                // is non-empty. Example: folder "music" and URL "a.mp3" open
                                // "music/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                loadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                            } catch (IOException e) {
                                // When the asset cannot be opened, the request is cleared and a
                                // runnable to show the track info is posted.
                                e.printStackTrace();
                                infoLoadTask = null;
                                pendingTrackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ShowTrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            MetadataTask task = new MetadataTask(callback);
                            infoLoadTask = task;
                            task.execute(new String[]{item.getUrl()});
                        }
                    }
                } else if (uiHandler != null) {
                    // With no pending item an error runnable is posted instead.
                    uiHandler.post(new ShowTrackErrorRunnable2(this));
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-expand or reload the playlist according to the playlist manager's status
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio76225_PlaylistManager.getStatus(this);
            // EXPANDED expands again and SAVED reloads with the 24-hour limit; any other status
            // leaves the playlist alone.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restore the list position saved with the instance state
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            ListView list = getListView();
            // Applied once and then cleared, so a later resume keeps the current scroll.
            list.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Save the list position, the pending track info request and the track info dialog contents
     * @param outState the bundle to save into
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Remember our list position and index
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If there is an info load task going on, save it
        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD7_HTML, lastHtml);

        // If the info dialog is showing, save its scroll position
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is saved only while the dialog view exists; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(REFRESH_IN_PROGRESS, refreshProgressActive);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Bind to the audio service, start listening for broadcasts from the audio service, the
     * ringtone service and the playlist manager, and update the playback display.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerMode = PodcastPreferences.getPlaybackMode(this);

        // bindRequested blocks a second bind before the connection reports back; the START intent
        // is used only for binding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null,
                    this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, and onStop unregisters and
        // clears it, keeping one registration per start and stop.
        if (audioServiceReceiver == null) {
            IntentFilter audioIntentFilter =
                    new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio76225$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio76225$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter managerIntentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerIntentFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerIntentFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerIntentFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerIntentFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76225.PlaylistManager.broadcast.ERROR");
            managerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio76225$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, managerIntentFilter);
            }
        }
        // Refreshes the display straight away for the case where the service is already connected.
        refreshPlaybackUi();
    }

    /**
     * Save an expandable playlist, cancel the refresh task, unbind from the audio service and
     * unregister the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Radio76225_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinds only when bound or requested, which keeps unbindService from being called
        // without a matching bind.
        if (serviceBound || bindRequested) {
            // Unbinding also covers a bind still pending, and both flags are reset so the next
            // onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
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

        // Dropping the cached views makes setTrackTitle and resetPosition look them up again, and
        // lets refreshPlaybackUi rewrite the title after a restart.
        trackTitleView = null;
        seekBar = null;
        // Any spinner is removed and the pending flag cleared.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    /**
     * Show a progress indicator
     */
    private void showRefreshProgress() {
        // With the menu item present the spinner replaces it now; otherwise the flag asks
        // onCreateOptionsMenu to show it later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressActive = false;
        } else {
            refreshProgressActive = true;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
