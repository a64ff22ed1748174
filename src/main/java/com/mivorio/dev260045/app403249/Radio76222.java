/*
 * Drives a radio track list screen. It shows a playlist in a ListView and sends play, pause, stop,
 * previous and next requests to AudioService as started-service intents. It mirrors the service's
 * state, position and now-playing text from the service's broadcasts. The playlist is either built
 * straight from resource arrays or, when expandable, loaded or expanded by
 * Radio76222_PlaylistManager, which hands it back through its static current playlist and a
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast. The shared playlist and audioService fields tie
 * these paths together, and many UI updates apply only when isServicePlayingPlaylist reports that
 * the service holds this same playlist. onStart binds the service and registers the receivers, and
 * onStop saves, unbinds and unregisters, so the two must stay paired.
 */
package com.mivorio.dev260045.app403249;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * The activity is its own click listener: onCreate attaches it to the play, pause and stop
 * buttons, and onClick also dispatches the prev, next, shuffle and repeat ids.
 */
public class Radio76222 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each one.
     */
    private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Mirrors AudioService broadcasts onto the controls. Every branch is skipped unless the
     * service is playing this screen's playlist, so broadcasts about another playlist leave the
     * screen as it is. An instance is registered in onStart and unregistered in onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if (isServicePlayingPlaylist()) {
                if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
                    // The sender must put a valid PlaybackState name in the STATE extra; valueOf
                    // throws on a missing or unknown name.
                    String stateName = arg1.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
                    int type = arg1.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
                    PlaybackState state = PlaybackState.valueOf(stateName);
                    switch (state) {
                    // Playing shows the pause button, refreshes time and title and stops the pause
                    // blink.
                    case Playing: {
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        stopProgressBlinking();
                        } break;
                    // While paused the time text blinks through progressHelper, and the play
                    // button comes back.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startProgressBlinking();
                        } break;
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopProgressBlinking();
                        // The title is blanked after a stop unless it already reads the no_track
                        // string, so that placeholder stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        } break;
                    // Preparing shows the service's text for the new track and restarts the seek
                    // bar and clock at zero, with the pause button already shown.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopProgressBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        } break;
                    default: {
                        } break;
                    }
                    // The rows are redrawn after every state change, whatever the state.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates move the seek bar only once resetSeekBar has found it, but
                    // the time text is set either way through setTimeText's own lookup.
                    if (seekBar != null) {
                        int pos = arg1.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormat.format(pos));
                    }
                    else {
                        int pos = arg1.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormat.format(pos));
                    }
                }
                else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = arg1.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows the no_track string. A non-empty text that
                    // arrives while the service is stopped is blanked, unless the title already
                    // reads no_track, matching the Stopped branch above.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.no_track);
                    }
                    else if (audioService != null && audioService.getState() == PlaybackState.Stopped &&
                      statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                    setTrackTitle(nowPlaying);
                }
                else if ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals(action)) {
                }
                else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
                    String errorMessage = arg1.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
                    // Error text replaces the title; an error broadcast without a message changes
                    // nothing.
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    /**
     * Takes results from Radio76222_PlaylistManager. The loaded or expanded playlist is not
     * carried in the intent; it is read from the manager's static current playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Must be worked out before playlist is replaced: it is true when the service has
                // no playlist or holds the old one, and decides whether the service gets the new
                // playlist.
                boolean wasOnTheAir = audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSame(playlist));
                Playlist newPlaylist = Radio76222_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // The saved shuffle setting and getRepeatMode are reapplied, then the
                    // service's current track is carried over before the list is rebound.
                    playlist.setRepeatMode(getRepeatMode());
                    playlist.setMode(getPlaylistMode());
                    syncServicePlaylist(playlist);
                    bindListAdapter(getListView());
                    // A loaded playlist is saved here; the expanded branch below does not save
                    // because expandPlaylist asks the manager to save after expanding.
                    savePlaylist();
                    if (wasOnTheAir) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }
                    updateNowPlaying();
                    // Restores the pause blink when the new playlist is the one the service has
                    // paused.
                    if (audioService != null && isServicePlayingPlaylist() && audioService.getState() == PlaybackState.Paused) {
                        startProgressBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With nothing to load, the playlist is rebuilt from the resource arrays.
                expandPlaylist();
            }
            else if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasOnTheAir = audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSame(playlist));
                Playlist newPlaylist = Radio76222_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(getRepeatMode());
                    playlist.setMode(getPlaylistMode());
                    syncServicePlaylist(playlist);
                    bindListAdapter(getListView());
                    if (wasOnTheAir) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }
                }
                // Runs whether or not a playlist came back, so the refresh spinner is cleared even
                // when expanding gave nothing.
                hideRefreshProgress();
            }
            else if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect, clearing the spinner. A missing status is
                // ignored, and a name that is not a PlaylistStatus makes valueOf throw.
                String statusName = arg1.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                    case ERROR_EXPANDING: {
                        hideRefreshProgress();
                        } break;
                    default: {
                        } break;
                    }
                }
            }
        }

    }

    private static boolean sEnabled = true;
    /**
     * Shared by all instances; onCreate resolves the action bar theme through it.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();

    /**
     * Group ids for context menu entries. The group id picks the action in onContextItemSelected,
     * while the item id carries the clicked list position.
     */
    private final static int SET_AS_RINGTONE_CONTEXT_MENU = 1;
    private final static int SET_AS_NOTIFICATION_CONTEXT_MENU = 2;
    private final static int SET_AS_ALARM_CONTEXT_MENU = 3;
    private final static int SHARE_CONTEXT_MENU = 4;
    private final static int TRACK_INFO_CONTEXT_MENU = 6;
    private final static int DOWNLOAD_CONTEXT_MENU = 11;
    private final static int QUEUE_CONTEXT_MENU = 12;
    private final static int CANCEL_QUEUE_CONTEXT_MENU = 13;
    private final static int PLAY_FROM_HERE_CONTEXT_MENU = 14;
    private final static int PLAY_NOW_CONTEXT_MENU = 15;
    private final static int PAUSE_CONTEXT_MENU = 16;
    private final static int STOP_CONTEXT_MENU = 17;
    private final static int RESTART_CONTEXT_MENU = 18;
    private final static int DELETE_CONTEXT_MENU = 19;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and onStart and the share
     * text read it.
     */
    int actionBarStyle = -1;
    private PlaylistManagerReceiver playlistReceiver;
    private ImageView albumArt;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * Found lazily by setTimeText; stopProgressBlinking does nothing until it has been found.
     */
    TextView currentTimeView;
    /**
     * Found lazily by resetSeekBar and dropped in onStop so a fresh lookup happens after a
     * restart.
     */
    SeekBar seekBar;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * Compared by isNewHtml with a live stream's URL; when they match, onPrepareDialog posts an
     * empty result instead of fetching. Kept across recreation under the LastBad7Html key.
     */
    volatile String lastHtml;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTaskCopy loadingTask;
    /**
     * While true, onPrepareDialog fills the track info dialog and onSaveInstanceState records its
     * scroll offset.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Set when the activity hands off a non-configuration instance and cleared on every pause.
     */
    private boolean retainingConfig;
    /**
     * Together with bindRequested this keeps the audio service from being bound twice:
     * bindRequested is set as soon as bindService is called, and onStop unbinds when either is
     * set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context menu entries are offered, and onContextItemSelected checks
     * them again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * True when the resource arrays describe a playlist the manager must expand; it turns on
     * saving in onStop and re-syncing in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the options menu exists; onCreateOptionsMenu applies
     * it.
     */
    private boolean progressOnReady;
    /**
     * True only when created without saved state; bindListAdapter uses it to start track 0 once
     * and then clears it.
     */
    boolean firstLaunch;
    /**
     * Added to list positions by the click and context menu handlers to get playlist indices.
     */
    private int listOffset;
    /**
     * Carries the ListView state from onRestoreInstanceState to onResume, which applies it once.
     */
    private Parcelable listState;
    boolean finishing = false;
    /**
     * The running track info task; onDestroy cancels it and postTrackInfo clears it.
     */
    Cancellable currentTask;
    CacheStore pendingTask;
    /**
     * Posts track info results and dialogs to the thread that created the activity.
     */
    private final Handler handler = new Handler();
    /**
     * The item whose info is being fetched; saved under GettingTrackInfo so a recreated activity
     * can take the load up again.
     */
    AudioItem pendingItem;
    /**
     * Text shown in the track info dialog, set by applyTrackInfo and kept in the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Display rotation read at the end of onCreate; stays -1 if no display was returned.
     */
    private int rotation = -1;

    /**
     * The title as last set by setTrackTitle, kept even when the view is missing so it can be
     * saved and restored.
     */
    String statusText;

    /**
     * Builds the share text as "title (artist, album, year)", leaving out empty parts. For
     * example, title "Song", artist "A", no album and year "2001" give "Song (A, 2001)". Album "B"
     * alone gives "Song (B)". With no title, the URI is used, or "" if it has none. A non-empty
     * result is wrapped in the listening_to string, and "" is returned as it is.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String metadataText = "";
                String artistName = item.getArtist();
                String albumName = item.getAlbum();
                String year = item.getYear();
                boolean hasArtistOrAlbum = artistName != null && artistName.length() > 0;
                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtistOrAlbum || hasAlbum || hasYear) {
                    metadataText = nowPlaying + " (";
                    if (hasArtistOrAlbum) {
                        metadataText += artistName;
                        if (hasAlbum) {
                            metadataText += ", " + albumName;
                        }
                        if (hasYear) {
                            metadataText += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        metadataText += albumName;
                        if (hasYear) {
                            metadataText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        metadataText += year;
                    }
                    metadataText += ")";
                    nowPlaying = metadataText;
                }
                // When the item asks to share its URI, the URL follows after one space, so "Song
                // (A)" becomes "Song (A) " plus the URL.
                if (item.shareWithUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUrl();
                }
            }
            else {
                // Without a title the URL stands in; a null or empty URL becomes "" so the length
                // check below never sees null.
                nowPlaying = item.getUrl();
                if (nowPlaying != null && nowPlaying.length() > 0) {
                    nowPlaying = item.getUrl();
                }
                else {
                    nowPlaying = "";
                }
            }
        }
        // Only non-empty text is wrapped in the listening_to format; callers treat a "" result as
        // nothing to share and fall back to the app name.
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : nowPlaying;
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid and
     * the track is not a live stream, showing a toast for the first failure. SetRingtoneService
     * does the work with the item, the playlist's audio folder and the type. ringtoneType must be
     * one of the three RingtoneManager types, since the error toasts call getRingtoneTypeName,
     * which throws for anything else.
     */
    private void setAsRingtone(int selectedIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                boolean hasTrack = playlist.isValidIndex(selectedIndex);
                AudioItem item = hasTrack ? playlist.getItem(selectedIndex) : null;
                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        // A plain ringtone also needs isNonGsmPhone to be true; notification and
                        // alarm sounds skip that test.
                        if (isNonGsmPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(ringtoneIntent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                          Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAge in the
     * MAX_AGE_MILLISECS extra; PlaylistManagerReceiver handles the LOADED or NOT_LOADED reply.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.LOAD", null, this, 
          Radio76222_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76222_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and swaps the playlist into it afterwards, so the
     * adapter object survives reloads. It then restores the scroll position saved by
     * savePlaybackState and, on a first launch, may start playback.
     */
    private void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76222));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Track 0 autoplays when the service is idle, or stopped on another playlist.
            // firstLaunch is cleared only once both playlist and service exist, so a later call
            // can still start playback if the service connects late.
            if (firstLaunch && playlist != null && audioService != null) {
                boolean isOnAir = playlist.isSame(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() &&
                  !isOnAir)) {
                    playTrackAt(0);
                }
                firstLaunch = false;
            }
        }
    }

    /**
     * Drops the finished task and pending item, then posts PlaybackStarter with the result to the
     * handler's thread.
     */
    final void postTrackInfo(AudioItem item, LoadResult loadResult) {
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlaybackStarter(this, item, loadResult));
        }
    }

    /**
     * Fills the dialog fields from an item and its loaded metadata. The result is compared by
     * identity with LoadResult.empty(), so only a real result adds metadata. With item title
     * "Station" and song title "Tune", the title becomes "Station", two line separators, then
     * "Tune".
     */
    final void applyTrackInfo(AudioItem item, LoadResult loadResult) {
        if (loadResult != null && loadResult != LoadResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (loadResult.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + loadResult.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Builds the stream block line by line: online when the stream status is non-zero,
            // else offline, then current and unique listeners, peak, max and bitrate, each through
            // its format string.
            trackInfoShoutcast = new StringBuilder()
                .append(loadResult.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                  : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                  Integer.valueOf(loadResult.getCurrentListeners()), Integer.valueOf(loadResult.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(loadResult.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(loadResult.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(loadResult.getBitrate())))
                .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows for every
        // item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be a
     * different object, then stores it as PLAYLIST_MODE in the shared AudioActivity preferences
     * that getPlaylistMode reads first. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setMode(mode);
        }
        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Like setPlaylistMode, for repeat: the service, the local playlist and the REPEAT_MODE
     * preference are all updated. The stored value drives the repeat toggle in onClick; playlists
     * built or loaded here take getRepeatMode instead.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button shows only when onTheAir is true and the service holds this playlist;
     * otherwise the play button shows. Each button is looked up lazily and skipped if the layout
     * lacks it.
     */
    private void updatePlayPauseButtons(boolean onTheAir) {
        boolean playing = onTheAir && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and the cache path for
     * it exists as a file.
     */
    final boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 &&
          new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Marks pos as current, hands the playlist to the service and sends its play action with
     * TRACK_INDEX. The list adapter must already be set, since the item is read from it. Nothing
     * is played when the service is not available or the adapter returns null for pos.
     */
    final void playTrackAt(int pos) {
        if (playlist != null) {
            playlist.setCurrentTrack(pos);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(pos);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeIfPaused(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", pos);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying look it up again and set the
            // new track's title, which it does only when the view is null.
            trackTitleView = null;
            // If the service is not bound yet, it is bound with the same intent and the
            // now-playing text is not refreshed here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, 
                  Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Hands the refreshed playlist to the service, keeping its current track where it can be found.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Callers assign playlist before calling, so the identity test below compares the
        // service's playlist with the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            // With no service playlist, the new one is handed over without any track mapping.
            if (currentPlaylist != null) {
                Playlist.debugDump();
                // An identical playlist needs no remapping. Otherwise only a playlist the service
                // treats as the same is remapped; one that is not the same returns early and the
                // service keeps its own.
                if (!currentPlaylist.isIdentical(playlist)) {
                    if (!currentPlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if its item still matches the service's current
                    // item; else the new playlist is searched by item, then by URL. A track that
                    // moved from index 3 to 5 gives 5; a track no longer listed gives -1, and the
                    // new playlist's own current track stays.
                    int currentIndex = currentPlaylist.getCurrentTrack();
                    if (currentIndex == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(currentIndex),
                      audioService.getCurrentItem())) {
                        AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            currentIndex = newPlaylist.indexOfItem(newItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(newItem.getUrl());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentTrack(currentIndex);
                    }
                }
                // The new playlist takes the service's playback state before it is handed over.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast, changing its text, rather than making a new one per message; null or empty
     * messages are ignored.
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
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
        case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
        default: break;
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * statusText is set even when the title view cannot be found, so the text still reaches the
     * saved state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the path and current modes, publishes it through the manager's
     * static current playlist, then asks the manager to fill it from the four resource arrays and
     * save it to the JSON file. PlaylistManagerReceiver takes the expanded result. The spinner
     * starts only after the request is sent.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.EXPAND", null, 
          getApplicationContext(), Radio76222_PlaylistManager.class);
        Playlist currentPlaylist = new PlaylistBuilder(this)
          .setPath("Radio76222/radio_playlist_403249_260045_76222")
          .setLoadMode(LoadMode.AUTOMATIC)
          .setMode(getPlaylistMode())
          .setRepeatMode(getRepeatMode())
          .setOwnerClass(getClass().getName())
          .build();
        if (currentPlaylist != null) {
            Radio76222_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76222_track_files);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76222_track_titles);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76222_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76222_track_types);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76222_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If no playlist could be built, the list is rebound to whatever playlist is held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * The PLAYLIST_MODE preference wins; without one the held playlist's mode is used, then the
     * service's, then SEQUENTIAL. A stored name that is not a PlaylistMode makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        PlaylistMode mode = modeName != null ? PlaylistMode.valueOf(modeName) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    // This screen always uses the same repeat mode.
    final RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }
    /**
     * Connection callbacks for the audio and cache services; onStart, playTrackAt and onStop bind
     * and unbind the audio one.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    /**
     * Cleared in onDestroy; callers test it for null before use.
     */
    AudioService audioService;
    boolean playerActive;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    Playlist playlist;
    /**
     * When null, cache actions fall back to sending intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    /**
     * Blinks the time text while paused; started and stopped by startProgressBlinking and
     * stopProgressBlinking.
     */
    RepeatingTask progressHelper = new RepeatingTask(new VisibilityToggler(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable updateProgressRunnable = new ProgressUpdater2(this);

    /**
     * Records the first visible row and its top offset so bindListAdapter can return there, plus
     * the playlist's player state and current track. These go to the activity's own preferences,
     * not the shared AudioActivity file. With row 12 first and 30 pixels scrolled off, it stores
     * listIndex 12 and listTop -30.
     */
    private void savePlaybackState() {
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
     * True only when the service is connected, a playlist is held and the service's playlist is
     * the same one.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null &&
          playlist.isSame(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been found; forcing it visible keeps a blink from
     * leaving it hidden.
     */
    private void stopProgressBlinking() {
        if (progressHelper != null && currentTimeView != null) {
            progressHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null URL is never new; otherwise it is new when it differs from lastHtml.
     */
    final boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }


    /**
     * True when no TelephonyManager is returned or the phone type is anything but PHONE_TYPE_NONE.
     */
    private boolean isNonGsmPhone()
    {
      TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, with the current
     * item's URL added when it shares its URI. Without a track in the service, the playlist's
     * current item is formatted by buildNowPlayingText. If both give nothing, the share text names
     * the app.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.shareWithUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += current.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentTrack() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Before the options menu exists there is no item to spin, so the request is kept in
     * progressOnReady for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressOnReady = false;
        }
        else {
            progressOnReady = true;
        }
    }

    /**
     * Resets the lazily found seek bar and the time text to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the flag also stops a later menu rebuild from starting the spinner again.
        progressOnReady = false;
    }

    /**
     * Acts only while the service holds this playlist. A position of -1 shows 0:00, and the
     * progress updater is scheduled one second ahead only while playing.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is set only when the view is not cached yet, as after playTrackAt or
                // onStop clear it; otherwise broadcasts keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormat.format(pos));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(updateProgressRunnable, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the held playlist to the manager through its static current playlist, then asks it to
     * save to the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.SAVE", null, this, 
          Radio76222_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76222_playlist.json");
        Radio76222_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startProgressBlinking() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper sees the back press before the default handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current track, or index 0 when no playlist is held; the
                    // PLAYER_TYPE extra matches the one onStart binds with.
                    int track = playlist != null ? playlist.getCurrentTrack() : 0;
                    intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", track);
                    intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this playlist it moves tracks itself; otherwise only the
                // local playlist pointer moves and the list redraws, without playing.
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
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
            else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE with a toast; any mode other than
                // SEQUENTIAL turns shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles the stored repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A
                // missing preference counts as OFF, and a stored name that is not a RepeatMode
                // makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                case OFF: {
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    } break;
                case ONE_TRACK: {
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    } break;
                case ALL_TRACKS: {
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    } break;
                default: {
                    } break;
                }
            }
        }
    }

    /**
     * The item id is the adapter position set in onCreateContextMenu, so listOffset is added to
     * get the playlist index. An id of -1, or a group not listed, goes to the superclass; every
     * listed group reports the item handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean rc;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int selectedIndex = listOffset + itemId;
            switch (item.getGroupId()) {
            // Download and queue differ only in the flag passed to the cache service, or in the
            // AUTOPLAY extra when it is not connected; live streams and items not marked
            // downloadable are skipped.
            case DOWNLOAD_CONTEXT_MENU: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                        String url = selectedItem.getUrl();
                        if (audioCacheService != null) {
                            audioCacheService.download(url, false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", url);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                } break;
            case QUEUE_CONTEXT_MENU: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                        String url = selectedItem.getUrl();
                        if (audioCacheService != null) {
                            audioCacheService.download(url, false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, 
                              getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", url);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                } break;
            // Cancelling needs a connected cache service; without one nothing happens.
            case CANCEL_QUEUE_CONTEXT_MENU: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUrl());
                    }
                }
                } break;
            // Deletes directly through the cache service, or by a DELETE intent when it is not
            // connected.
            case DELETE_CONTEXT_MENU: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(selectedItem.getUrl());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null, 
                              getApplicationContext(),AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selectedItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                } break;
            // Each ringtone entry is honoured only while its flag is on, even if the menu offered
            // it.
            case SET_AS_RINGTONE_CONTEXT_MENU: {
                if (ringtoneEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                }
                } break;
            case SET_AS_NOTIFICATION_CONTEXT_MENU: {
                if (notificationEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                } break;
            case SET_AS_ALARM_CONTEXT_MENU: {
                if (alarmEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                }
                } break;
            // Shares the selected item rather than the playing one, falling back to the app name
            // when buildNowPlayingText gives nothing.
            case SHARE_CONTEXT_MENU: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            String nowPlaying = buildNowPlayingText(selectedItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarStyle));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                } break;
            // Both play entries start playback at the selected index the same way.
            case PLAY_NOW_CONTEXT_MENU: {
                playTrackAt(selectedIndex);
                } break;
            case PLAY_FROM_HERE_CONTEXT_MENU: {
                playTrackAt(selectedIndex);
                } break;
            case PAUSE_CONTEXT_MENU: {
                // Pause and stop act only when the selected row is the current track of the
                // playlist the service holds.
                boolean playing = audioService != null && playlist != null ?
                  (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(selectedIndex)) : false;
                if (playing) {
                    audioService.refresh();
                    audioService.setResumeIfPaused(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                } break;
            case STOP_CONTEXT_MENU: {
                boolean stopping = audioService != null && playlist != null ?
                  (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(selectedIndex)) : false;
                if (stopping) {
                    audioService.refresh();
                    audioService.setResumeIfPaused(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                } break;
            // Restarting zeroes the stored position under the track's key in the cache service;
            // for the current track the service's resume position is cleared too. The rows redraw
            // only when something was reset, so a non-current track with no cache service is left
            // as it is.
            case RESTART_CONTEXT_MENU: {
                if (audioService != null && playlist != null) {
                    boolean playing = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(selectedIndex);
                    boolean reset = false;
                    if (playing) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        audioService.clearResumePosition();
                        if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getTrackKey(selectedIndex), 0);
                        }
                        reset = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getTrackKey(selectedIndex), 0);
                        reset = true;
                    }
                    if (reset) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                } break;
            case TRACK_INFO_CONTEXT_MENU: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null) {
                        selectedItem.getTrackType().isLiveStream();
                        // The progress dialog shown next makes onPrepareDialog start the fetch for
                        // pendingItem.
                        pendingItem = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                } break;
            default: {
                return super.onContextItemSelected(item);
                }
            }
            rc = true;
        }
        else {
            rc = super.onContextItemSelected(item);
        }
        return rc;
    }

    /**
     * Sets up the layout, controls, action bar and background, restores saved fields, then gets
     * the playlist either directly from resources or through the playlist manager. The service
     * binding and receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
          // The stub is replaced by the radio controls; with NO_ID the inflated view keeps the id
          // from its own layout.
          stub.setLayoutResource(R.layout.radio_controls);
          stub.setInflatedId(View.NO_ID);

          View inflated = stub.inflate();
          if (inflated == null) {
            stub.setVisibility(View.GONE);
          }
          else {
            TextView textview = (TextView)inflated.findViewById(R.id.track_title);
            if (textview != null)
              try {
                // parseColor throws IllegalArgumentException for a string it cannot parse, which
                // is caught below.
                textview.setTextColor(Color.parseColor("#bebebe"));
              }
              catch (IllegalArgumentException illegalargumentexception) {
                // Keep the layout's text colour.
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
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, sThemeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        albumArt = (ImageView)findViewById(R.id.background_image);
        if (albumArt != null) {
            ImageLoader.loadImage(albumArt, getResources(), R.drawable.radio76222_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        // Becomes true when a track info load was in progress at save time.
        boolean pending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String hw = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                pending = true;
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
                setTrackTitle(statusText);
            }
            progressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start, not a recreation, may autoplay in bindListAdapter.
        firstLaunch = savedInstanceState == null;
        // If the manager is idle, an expandable playlist is loaded from its saved file and any
        // other is built straight from the resource arrays. If it is busy, the playlist is left to
        // PlaylistManagerReceiver, and only the menu flags and spinner are set here.
        if (!Radio76222_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio76222_track_types, R.array.Radio76222_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is 86400000 on a normal start and 0 when a track info dialog or pending
                // load is being restored.
                long maxAge = !showingTrackInfo && !pending ? 86400000L : 0L;
                startPlaylistLoad(maxAge);
            }
            else {
                playlist = new PlaylistBuilder(this)
                  .setPath("Radio76222/radio_playlist_403249_260045_76222")
                  .setTracks(this, R.array.Radio76222_track_files, R.array.Radio76222_track_titles,
                  R.array.Radio76222_track_descriptions, R.array.Radio76222_track_types)
                  .setLoadMode(LoadMode.AUTOMATIC)
                  .setMode(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwnerClass(getClass().getName())
                  .build();
                bindListAdapter(listView);
            }
        }
        else {
            // A recreation already restored these flags from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio76222_track_types,
                  R.array.Radio76222_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio76222_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ServiceHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Entries use the raw position as item id, so onContextItemSelected adds listOffset once.
        // Rows that are not valid playlist indices get no header or entries, and the ringtone
        // entry also requires isNonGsmPhone.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int selectedIndex = info.position + listOffset;
        if (playlist == null || !playlist.isValidIndex(selectedIndex)) {
            return;
        }
        AudioItem selectedItem = playlist.getItem(selectedIndex);
        if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.getTitle());
            menu.add(TRACK_INFO_CONTEXT_MENU, info.position, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled && isNonGsmPhone()) {
            menu.add(SET_AS_RINGTONE_CONTEXT_MENU, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(SET_AS_NOTIFICATION_CONTEXT_MENU, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(SET_AS_ALARM_CONTEXT_MENU, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(SHARE_CONTEXT_MENU, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Builds each dialog once per id; onPrepareDialog refreshes its contents every time it is
     * shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT: {
            dialog = AboutDialogFactory.createAboutDialog(this);
            break; }
        case DIALOG_TRACK_INFO: {
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new ResetDialogOnClick(this))
                .setOnCancelListener(new ResetDialogOnCancel(this))
                .create();
            break; }
        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the wait dialog is routed to CancelLoadOnCancel.
            progressDialog.setOnCancelListener(new CancelLoadOnCancel(this));
            break; }
        default: {
            dialog = super.onCreateDialog(id);
            break; }
        }
        return dialog;
    }

    /**
     * Adds the share provider with a share intent built now, or removes the share item when the
     * provider is off. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is started on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressOnReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task and drops the service, pending item and background drawables;
     * the binding itself is released in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (albumArt != null) {
            albumArt.setImageDrawable(null);
            albumArt.setBackgroundDrawable(null);
            albumArt = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int selectedIndex = position + listOffset;
        // Negative indices are ignored; the superclass still gets the click.
        if (selectedIndex >= 0) {
            playTrackAt(selectedIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.refresh) {
            // Saves the list position first, since expanding rebinds the list and bindListAdapter
            // restores from the saved values.
            savePlaybackState();
            expandPlaylist();
            handled = true;
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        }
        else if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        }
        else if (id == R.id.shuffle_mode_on) {
            // The shuffle items return false so ActionBarHelper and the superclass still see them.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
        }
        else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
        }
        else if (id == R.id.repeat_mode_off) {
            // Repeat items are applied and reported handled only when a playlist is held.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = audioService;
            }
            // Shows the no_current_track toast and reports the item handled.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        // An unhandled item is offered to ActionBarHelper, then to the superclass.
        return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and player state on every pause and clears retainingConfig.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog from the trackInfo fields, or starts the fetch that the wait
     * dialog stands for.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section's heading, line and text show only when its field is non-empty; a
            // missing title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog's view is laid out.
                            scrollView.post(new ScrollToPosition2(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams are fetched by MetadataTask2 unless the URL matches lastHtml, in which
            // case an empty result is posted at once. Other items are read from the asset file or
            // fetched by MetadataTask. Each task is kept in currentTask so onDestroy can cancel
            // it.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    String url = item.getUrl();
                    if (isNewHtml(url)) {
                        pendingItem = item;
                        LoadCallback callback = new LoadCallback(this, item);
                        MetadataTask2 task = new MetadataTask2(callback);
                        currentTask = task;
                        task.execute(url);
                    }
                    else {
                        LoadResult result = LoadResult.empty();
                        postTrackInfo(item, result);
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        currentTask = task;
                        try {
                            String url = item.getUrl();
                            String folder = playlist != null ? playlist.getAudioFolder() : null;
                            // A non-empty folder is joined with a slash: folder "music" and URL
                            // "a.mp3" open "music/a.mp3"; a null or empty folder uses the URL
                            // alone.
                            String path = folder != null && !"".equals(folder) ? folder +
                              "/" + url : url;
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are dropped
                            // and ShowTrackInfoDialog is posted with the item.
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoDialog(this, item));
                            }
                        }
                    }
                    else {
                        MetadataTask task = new MetadataTask(callback);
                        currentTask = task;
                        task.execute(item.getUrl());
                    }
                }
            }
            else {
                // Without a pending item, an error toast is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a restart an expandable playlist is re-synced: an EXPANDED status expands again
        // and a SAVED one reloads the file with a maxAge of 86400000.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio76222_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
                startPlaylistLoad(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept for onResume, which applies it to the list.
        listState = state.getParcelable("listState");
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView list = getListView();
            list.onRestoreInstanceState(listState);
            // Cleared so later resumes do not jump back to the old position.
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is handing off a non-configuration instance; onPause clears the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
        // Keys here match the reads in onCreate and onRestoreInstanceState. The pending item is
        // stored only when set, and the dialog scroll offset only while the dialog is shown.
        super.onSaveInstanceState(state);
        ListView list = getListView();
        listState = list.onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", lastHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollV = trackInfoView.findViewById(R.id.scrollview);
            if (scrollV != null) {
                trackInfoScrollY = scrollV.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressOnReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start, registers the three receivers, then syncs the title,
     * time and blink with the service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, actionBarStyle);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // bindRequested blocks a second bind while the first is pending; onStop clears both flags.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this, 
              AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            // Each receiver is registered only while its field is null, and onStop unregisters and
            // nulls it, which keeps registrations paired.
            IntentFilter f = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, f);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, f);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, f);
            }
        }
        updateNowPlaying();
        // Blinks only when the service has this playlist paused; otherwise the time text is made
        // steady.
        if (isServicePlayingPlaylist() && audioService.getState() == PlaybackState.Paused) {
            startProgressBlinking();
        }
        else {
            stopProgressBlinking();
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * loadingTask, stops blinking, and unbinds and unregisters everything onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio76222_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadingTask != null) {
            loadingTask.cancel(true);
            loadingTask = null;
        }
        stopProgressBlinking();
        // Unbinds even when only a bind was requested, then resets both flags so onStart binds
        // again.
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
        // Drops cached views so the next start looks them up afresh; trackTitleView being null
        // also lets updateNowPlaying set the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
