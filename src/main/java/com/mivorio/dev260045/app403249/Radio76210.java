/*
 * Runs the radio station list screen. It builds or loads a playlist of stations, shows it in a
 * list and drives a separately running Audio Service, showing that service's state. onCreate
 * inflates the controls and either builds the playlist from resource arrays or asks the playlist
 * manager service to load or expand it. onStart binds the audio service and registers three
 * receivers, and onStop undoes both, so the receivers only act between those calls and push
 * service state back into package-visible fields such as seekBar, statusText and progressHelper.
 * Play, pause, stop, previous and next go to the service as start-service intents, while context
 * and options menus add track info dialogs, sharing, sound setting, cache actions and shuffle and
 * repeat modes persisted in shared preferences.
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

public class Radio76210 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sFirstRun = true;
    private static ThemeHelper sActionBarHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.getThemeId, and the
     * share text and action bar updates read it.
     */
    int themeStyle = -1;

	/**
	 * onStart replaces this with the saved playback mode, so STREAM only holds before the first
	 * onStart.
	 */
	private PlaybackMode preferences = PlaybackMode.STREAM;
	private Radio76210$AudioServiceReceiver audioServiceReceiver;
	private Radio76210$SetRingtoneReceiver ringtoneReceiver;
    private Radio76210$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Created lazily by showToast and then reused, so each new message updates the same toast
     * object.
     */
    private Toast statusToast = null;

    //~ Playlist support fields ---------------------------------------------------------------------------------------

    Playlist playlist;
    /**
     * True when the resource track arrays call for expansion. It decides whether the playlist is
     * loaded, saved and reloaded through the playlist manager or built directly in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * The refresh action item. It is null until the options menu is created, and it stays null
     * when the menu drops the refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the menu existed. onCreateOptionsMenu shows the
     * progress then, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is saved across recreation.
     */
    private boolean refreshPending;

    //~ Service connection support fields -----------------------------------------------------------------------------

    AudioService audioService;
    /**
     * Used only through null checks, for direct download, cancel, delete and stored values, and
     * for isCached.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceBound and bindingPending together keep onStart and playTrack from binding twice and
     * let onStop unbind exactly when a bind was requested.
     */
    boolean serviceBound = false;
    /**
     * True from the bindService call until onStop, covering the time before the connection reports
     * back.
     */
    private boolean bindingPending = false;
    boolean cacheServiceBound;
    /**
     * The same connection object is passed to bindService and unbindService, which the platform
     * requires in order to match the two calls.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    //~ Playlist menu fields ----------------------------------------------------------------------------------------------------

    private boolean ringtoneEnabled = false;
    /**
     * Together with ringtoneEnabled above, these fixed flags decide which context menu and options
     * entries appear. With the values here, the context menu offers only track info and share, and
     * the options menu loses its share item.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    //~ Track Info fields -----------------------------------------------------------------------------------------------------
    AudioItem pendingItem;
    /**
     * The running track info task, cancelled in onDestroy and cleared by showMetadata or by an
     * asset open failure. pendingItem above is the item being fetched, and it is saved across
     * recreation so the fetch can be redone.
     */
    Cancellable currentTask;
    CacheStore pendingRequest;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTask2 metadataTask;

    //~ Remembered control states -------------------------------------------------------------------------------------
    boolean needsListSync;
    /**
     * This flag and the trackInfo strings below hold the track info dialog's content so
     * onSaveInstanceState and onCreate can carry it across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The dialog's scroll offset, refreshed in onSaveInstanceState only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;

    //~ Expandable list bundle fields ------------------------------------------------------------------------------------------------

    private static final String LIST_INDEX = "listIndex";
    /**
     * These keys live in the activity's private preferences. savePosition writes all four, and
     * updateListAdapter reads back LIST_INDEX and LIST_TOP.
     */
    private static final String LIST_TOP = "listTop";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    //~ Layout fields -----------------------------------------------------------------------------------------------------------------

    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int lastRotation = -1;
    /**
     * Added to each list position before it is used as a playlist index, in list clicks and in
     * both context menu methods.
     */
    private int listOffset;
    /**
     * The saved list state. onSaveInstanceState or onRestoreInstanceState stores it, and onResume
     * applies it once and drops it.
     */
    private Parcelable savedListState;
    private ImageView backgroundImage;
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The seek bar and time view are package-visible so the receivers can update them. onStop
     * nulls seekBar, and both are looked up again on demand.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * The last title passed to setTrackTitle. It is saved across recreation and compared with the
     * no-track string by the receiver.
     */
    String statusText;
    /**
     * Compared by isNewTitle and saved across recreation. volatile makes a write on one thread
     * visible to reads on another.
     */
    volatile String lastHtml;
    private TextView trackTitleView;
    boolean started = false;
    /**
     * Repeats BlinkRunnable to blink the time view. The receivers start it on Paused and stop it
     * on the other states, and onDestroy stops it.
     */
    RepeatingTask progressHelper = new RepeatingTask(new BlinkRunnable(this));
    /**
     * Whether the next blink shows the time; BlinkRunnable flips it on each run.
     */
    boolean headerShown;
    /**
     * Posted on the time view one second after refreshNowPlaying finds the service playing, and
     * removed in onDestroy.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable(this);

    /**
     * Builds the share intent.
     */
    private Intent buildShareIntent() {
        // The text is picked in order. First comes the service's now-playing text wrapped in
        // listening_to, with the current item's URL added when shareWithUri is set. Without a
        // service track, the playlist's current item is formatted instead. If every step yields
        // nothing, the app name is shared.
        String nowPlayingText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            // An empty title or the no-track string is skipped here, so a station with no song
            // text shares only its URL, or falls back to the app name.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, title);
            }
            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shareWithUri()) {
                // Append radio station path to title
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += currentItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
            // has current playlist but no current item held in audio service -- get current path from playlist
            final AudioItem current = playlist.getCurrentItem();
            // buildNowPlayingText returns an empty string for an item with neither title nor URL,
            // which falls through to the app-name text below.
            nowPlayingText = buildNowPlayingText(current);
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Formats an item as listening_to text: a title, with any artist, album and year in
     * parentheses, then the URL when shareWithUri is set. An untitled item uses its URL alone, and
     * a null item or one with neither title nor URL gives an empty string.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
        String nowPlayingText;
        String title = "";
        if (currentItem != null) {
            title = currentItem.getTitle();
            // An untitled item takes its URL as the title, and the shareWithUri step below sits in
            // the other branch, so the URL is never added twice.
            if (title == null || title.length() <= 0) {
                String url = currentItem.getUrl();
                if (url != null && url.length() > 0) {
                    title = currentItem.getUrl();
                } else {
                    title = "";
                }
            } else {
                final String artist = currentItem.getArtist();
                final String album = currentItem.getAlbum();
                final String year = currentItem.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // The parts are joined with ", " in artist, album, year order. For example, title
                // "News" with only album "Live" gives "News (Live)", and title "News" with artist
                // "Band" and album "Live" gives "News (Band, Live)".
                if (haveArtist || haveAlbum || haveYear) {
                    // Append track info from ID tag
                    //    Title (artist, album, year)
                    title += " (";
                    if (haveArtist) {
                        title += artist;
                        if (haveAlbum) title += ", " + album;
                        if (haveYear) title += ", " + year;
                    } else if (haveAlbum) {
                        title += album;
                        if (haveYear) title += ", " + year;
                    } else if (haveYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (currentItem.shareWithUri()) {
                    // Append radio station path to title
                    if (title.length() > 0) title += " ";
                    title += currentItem.getUrl();
                }
            }
        }
        // An empty title is returned unwrapped, so callers can test for length zero and pick their
        // own fallback.
        nowPlayingText = title.length() > 0 ? getString(R.string.listening_to, title) : title;
        return nowPlayingText;
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists and the position
     * is valid, that the item is not a live stream and, for a ringtone, that the device has a
     * phone. Only when all pass does it start SetRingtoneService with the item, the audio folder
     * and the type. Otherwise it shows a toast for the first failing check.
     */
    private void setAsSound(int position, int type) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                final AudioItem item;
                // An invalid position is treated like a missing item and gives the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException, so callers must pass one of those three, as setAsSound's callers
     * do.
     */
    private String getRingtoneTypeName(int type) {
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
     * Asks the playlist manager service to load the saved playlist file under the given age limit:
     * 0 from onCreate while track info is involved, and one day otherwise. The receiver handles
     * the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED result.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.LOAD", null, this,
                Radio76210_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76210_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * restores the saved scroll position and, on a first start, starts track 0 when the service is
     * idle or holds a track from another playlist. Nothing happens when listView is null.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76210));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // With no saved values, both default to 0, which scrolls to the first row at
                // offset 0.
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (needsListSync && playlist != null && audioService != null) {
                boolean current = playlist.isSame(audioService.getPlaylist());
                // && binds tighter than ||, so this reads as idle, or (has a track and is not on
                // this playlist).
                if (audioService.isIdle() || audioService.hasTrack() && !current) {
                    playTrack(0);
                }
                // The flag is only cleared after a check with both a playlist and a bound service,
                // so a call made before binding leaves the sync pending.
                needsListSync = false;
            }
        }
    }

    /**
     * Copies the stream metadata of the given item into the track info fields.
     */
    void updateStreamTrackInfo(AudioItem item, LoadResult metadata) {
        // LoadResult.empty() is compared by reference, so only that instance, or null, takes the
        // no-metadata branch. A song title "Tune" on station "Radio" gives "Radio", two line
        // breaks, then "Tune".
        if (metadata != null && metadata != LoadResult.empty()) {
            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A nonzero stream status reads as online. The block then lists current and unique
            // listeners, peak listeners, maximum listeners and bitrate on separate lines.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so showTrackInfoField hides those rows
        // in the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only with a bound cache service and a non-empty URL whose cache path exists as a file.
     */
    boolean isCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getPath(url)).exists();
    }

    /**
     * Selects the track in the playlist, hands the playlist to the service and sends the service's
     * play action with the index. Nothing is sent while the adapter's item at that position is
     * null or the service is unbound, and the list adapter must be set before this is called.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentTrack(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeIfPaused(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the reference makes refreshNowPlaying rewrite the title, since it only sets
            // the title when this reference is null.
            trackTitleView = null;
            // If the service is not yet bound, it is bound with the same intent, and
            // bindingPending keeps onStart from binding a second time.
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * Hands the given playlist to the Audio Service, keeping the service's current track selected in it.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist current = audioService.getPlaylist();
            // With no service playlist, the new one is handed over as it is and no track or state
            // is copied.
            if (current != null) {
                Playlist.debugDump();
                // When the service already holds this activity's playlist, as isIdentical judges
                // it, the index search is skipped. When it holds a playlist that isSame rejects,
                // the method returns without handing anything over.
                if (!current.isIdentical(playlist)) {
                    if (!current.isSame(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept only if it points at the item the service is
                    // playing. Otherwise the item is looked up in the new playlist, first as an
                    // item and then by URL. For example, an index of -1 with the playing item at
                    // position 5 of the new playlist selects 5.
                    int index = current.getCurrentTrack();
                    if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOfItem(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new playlist, leaves the new playlist's
                    // current track unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentTrack(index);
                    }
                }
                // The service's player state is copied even when the index search was skipped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Builds an empty playlist with the same path and modes as onCreate and makes it the manager's
     * current playlist. It then asks the manager to fill it from the four resource arrays and save
     * it afterwards, and the receiver's PLAYLIST_EXPANDED branch installs the result. If the
     * builder returns null, a toast appears and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio76210_PlaylistManager.class);
        final Playlist bundled = new PlaylistBuilder(this)
                .setPath("Radio76210/radio_playlist_403249_260045_76210")
                .setLoadMode(LoadMode.AUTOMATIC)
                .setMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (bundled != null) {
            Radio76210_PlaylistManager.setCurrentPlaylist(bundled);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio76210_track_files);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio76210_track_titles);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio76210_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio76210_track_types);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                    "Radio76210_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The progress stays until hideRefreshProgress runs on PLAYLIST_EXPANDED, on
            // ERROR_EXPANDING or in onStop.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Prefers the mode saved in the shared AudioActivity preferences, then the activity's
     * playlist, then the service, and falls back to SEQUENTIAL. valueOf throws if a saved name is
     * not a PlaylistMode constant.
     */
    final PlaylistMode getPlaylistMode() {
        final String savedMode = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode mode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;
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
     * True only when both the service and a playlist exist and isSame holds between them. Most
     * control updates and receiver actions depend on it.
     */
    final boolean isPlayingHere() {
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as having a phone, so only a reported PHONE_TYPE_NONE
     * blocks ringtone setting.
     */
    private boolean hasPhone() {
        final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void showRefreshProgress() {
        // Replaces the refresh item's icon with the indeterminate progress layout until
        // hideRefreshProgress clears it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // the menu is not ready yet; show the progress once it is created
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a later menu creation does not show progress that is no
     * longer wanted.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The SAVE intent carries only the file name, so the playlist to save is handed over as the
     * manager's current playlist before the service starts.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.SAVE", null, this,
                Radio76210_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76210_playlist.json");
        Radio76210_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    //~ Lifecycle methods ------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub. NO_ID keeps the stub's own id off the
        // inflated root, so the root keeps the id from its layout.
        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(ViewStub.NO_ID);
            final View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                // hide ViewStub if it didn't get inflated
                controlsStub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad color string. The
                        // exception is ignored, and the view keeps its layout color.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Set up playback control buttons
        if (playButton == null) {
            // Each button found here gets this activity as its click listener.
            // updatePlayPauseButtons uses the same find-if-null pattern for play and pause.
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

        // Resolved only on the first call, so themeStyle keeps its value afterwards.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int barStyle = sActionBarHelper.resolve(this, "classic");
            ActionBarHelper.setup(actionBar, false, barStyle);
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        final ListView listView = getListView();
        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76210_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo = false;
        // Restores the dialog content, title and pending menu flags that onSaveInstanceState
        // wrote.
        if (inState != null) {
            showingTrackInfo = inState.getBoolean("ShowingTrackInfo");
            lastHtml = inState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastHtml;

            pendingItem = (AudioItem) inState.getParcelable("GettingTrackInfo");
            // Either a pending fetch or an open dialog counts as getting track info, which sets
            // the playlist age limit below to 0.
            gettingTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = inState.getString("TrackInfoTitle");
		    trackInfoAlbum = inState.getString("TrackInfoAlbum");
		    trackInfoArtist = inState.getString("TrackInfoArtist");
		    trackInfoYear = inState.getString("TrackInfoYear");
    	    trackInfoShoutcast = inState.getString("TrackInfoShoutcast");
    	    trackInfoDescription = inState.getString("TrackInfoDescription");
            trackInfoScrollY = inState.getInt("TrackInfoScrollY", 0);
            statusText = inState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle also stores the text back into statusText.
                setTrackTitle(statusText);
            }

            progressPending = inState.getBoolean("StartProgressWhenActionReady");
            refreshPending = inState.getBoolean("NeedRefreshAction");
            playlistExpandable = inState.getBoolean("PlaylistIsExpandable");
        }
        // Only a first start, with no saved state, asks updateListAdapter to sync the list with
        // the service.
        needsListSync = (inState == null);
        {
            // While the manager is already loading or expanding, no new request is made, and the
            // receiver is left to install the playlist when its broadcast arrives.
            if (!Radio76210_PlaylistManager.isLoadingOrExpanding(this)) {

                // isExpandable looks at the track type and file arrays. An expandable playlist
                // goes through the manager, and any other is built straight from the resources and
                // shown at once.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio76210_track_types, R.array.Radio76210_track_files);

                if (playlistExpandable) {
                    refreshPending = true;
			        // The age limit is 0 while track info is involved, and one day, 86,400,000 ms,
			        // otherwise.
			        long maxAgeMillis = ((showingTrackInfo || gettingTrackInfo) ? 0 : 86400000) /* 1 day */;
                    loadPlaylist(maxAgeMillis);
                } else {
                    playlist = new PlaylistBuilder(this)
                            .setPath("Radio76210/radio_playlist_403249_260045_76210")
                            .setTracks(this, R.array.Radio76210_track_files, R.array.Radio76210_track_titles, R.array.Radio76210_track_descriptions, R.array.Radio76210_track_types)
                            .setLoadMode(LoadMode.AUTOMATIC)
                            .setMode(getPlaylistMode())
                            .setRepeatMode(RepeatMode.OFF)
                            .setOwnerClass(getClass().getName())
                            .build();
                    updateListAdapter(listView);
                }
            } else {
                // On a first start the flags are recomputed. After recreation, the values restored
                // from the bundle above are kept.
                if (inState == null) {
                    playlistExpandable = Playlist.isExpandable(this, R.array.Radio76210_track_types, R.array.Radio76210_track_files);
                    refreshPending = playlistExpandable;
                }
                if (Radio76210_PlaylistManager.isExpanding(this)) {
                    showRefreshProgress();
                }
            }
        }
        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation is recorded once, here in onCreate.
            lastRotation = display.getRotation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        preferences = PodcastPreferences.getPlaybackMode(this);
        // Binds at most once. bindingPending covers the time before the connection reports back,
        // and onStop resets both flags.
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            // BIND_AUTO_CREATE creates the service if needed and keeps it alive while it is bound.
            final Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only if onStop cleared it, so repeated onStart
        // calls never register the same receiver twice.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio76210$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio76210$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio76210$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        // This does nothing until audioService is set, so on a first start the title and buttons
        // wait for later broadcasts or calls.
        refreshNowPlaying();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed here. An EXPANDED status runs the expansion
        // again, a SAVED status loads the file with a one-day age limit, and any other status does
        // nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Radio76210_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000 /* 1 day */;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then dropped, so a later resume does not reset
        // the scroll position again.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause, so updateListAdapter can restore it the
        // next time it runs.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The save is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Radio76210_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // The connection is unbound even if only a bind was requested, matching the bindService
        // call made in onStart or playTrack.
        if (serviceBound || bindingPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // These view references are dropped here. setTrackTitle and the receiver's Stopped case
        // look them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a restart for a configuration change, and onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Handles clicks by invoking {@link #playTrack(int)}.
     *
     * @param l        the ListView
     * @param v        the clicked View in the ListView
     * @param position the position of the clicked View in the ListView
     * @param id       the row ID that was clicked
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // listOffset turns the list position into a playlist index, and a negative result starts
        // nothing.
        final int actualPosition = position + listOffset;
        if (actualPosition >= 0) {
            playTrack(actualPosition);
        }
        super.onListItemClick(l, v, position, id);
    }


    /**
     * Refreshes the now-playing title, the elapsed time and the play/pause buttons from the Audio Service
     * when it is playing this activity's playlist.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingHere()) {
            if (audioService.hasTrack()) {
                // The title is only written when the view reference is null, which playTrack and
                // onStop arrange. Otherwise the receivers keep the title current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                // A position of -1 means none is known and shows 0:00.
                if (pos != -1) {
                    setTimeText(TimeFormat.format(pos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // The updater is posted one second later only while the service plays and the
                    // time view exists.
                    timeCurrentView.postDelayed(timeUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Playing is shown only for this activity's playlist, so playback from another screen
        // leaves the play button visible here.
        playing = playing && isPlayingHere();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reports back key events to the Lifecycle Helper.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        // The helper is told first, before the default back handling runs.
        super.onBackPressed();
    }


    private void savePosition() {
        // Save list position and player state in preferences file
        int index = getListView().getFirstVisiblePosition();
        // The first visible row's top offset lets setSelectionFromTop restore a partly scrolled
        // row. An empty list stores an offset of 0.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentTrack());
                }
                // commit writes the preferences synchronously on the calling thread.
                editor.commit();
            }
        }
    }


    /**
     * Restores the state of the list from the passed Bundle.
     *
     * @param inState is the Bundle to restore
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // Kept until onResume, when the list view applies it.
        savedListState = inState.getParcelable("listState");
    }

    /**
     * Saves the state of the list to the passed Bundle.
     *
     * @param outState is the Bundle that gets saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in savedListState, so onResume reapplies it even when the
        // activity resumes without being recreated.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only stored while the info dialog is showing. Otherwise none is
        // saved, and onCreate restores 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService1 = audioService;
    }

    @Override
    protected void onDestroy() {
        // The helper is told of destruction before the superclass runs.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        final AudioService player = this.audioService;
        // Cancels any running track info task, stops the blink and the time updater, and drops the
        // background drawables.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        // With audioService null, later receiver broadcasts and refresh calls skip the service.
        this.audioService = null;
        if (progressHelper != null) {
            progressHelper.stop();
        }
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(timeUpdater);
        }
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int buttonId = view.getId();
            if (buttonId == R.id.play) {
                // Button - play
                if (audioService != null) {
                    // Play first hands this activity's playlist to the service, so pressing play
                    // moves the service to this screen's playlist. The index is the playlist's
                    // current track, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    final int trackIndex = (playlist != null) ? playlist.getCurrentTrack() : 0;
                    intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (buttonId == R.id.pause) {
                // Button - pause
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.stop) {
                // Button - stop
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.prev) {
                // Button - prev
                if (isPlayingHere()) {
                    // Previous and next go to the service only when it plays this playlist.
                    // Otherwise they just move the local selection and redraw the list.
                    final Intent previous = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(previous);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                // Button - next
                if (isPlayingHere()) {
                    final Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // The shuffle box turns SEQUENTIAL into SHUFFLE, and any other mode back into
                // SEQUENTIAL.
                final PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // saved preference, or from OFF when none is saved.
                final String savedRepeat = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", null);
                final RepeatMode mode = (savedRepeat != null) ? RepeatMode.valueOf(savedRepeat) : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, which may be
     * different objects. It persists the mode under PLAYLIST_MODE, which getPlaylistMode reads
     * first. A null or empty toast shows nothing.
     */
    private void applyPlaylistMode(PlaylistMode newMode, String toast) {
        if (playlist != null) {
            playlist.setMode(newMode);
        }
        final Playlist curPlaylist;
        if (audioService != null) {
            curPlaylist = audioService.getPlaylist();
        } else {
            curPlaylist = null;
        }
        if (curPlaylist != null) {
            curPlaylist.setMode(newMode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Sets the repeat mode on the service and on the local playlist and persists it under
     * REPEAT_MODE, which the repeat box reads to choose the next mode. A null or empty toast shows
     * nothing.
     */
    private void applyRepeatMode(RepeatMode newRepeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Responds to a long click on a list item by displaying a context sensitive menu.
     *
     * @param menu     is the Context Menu
     * @param view     is the Context View
     * @param menuInfo is the menu info object containing context info
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast assumes the menu came from the list view, which supplies
        // AdapterContextMenuInfo.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Each entry gets the raw list position as its item id and the action as its group id, and
        // onContextItemSelected adds listOffset back to the id.
        final int actualPosition = info.position + listOffset;
        final Playlist playlist = this.playlist;
        if (playlist != null && playlist.isValidIndex(actualPosition)) {
            final AudioItem item = playlist.getItem(actualPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the position holds a real item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone.
            final boolean enableRingtone = (ringtoneEnabled && hasPhone());
            if (enableRingtone) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled;
        // An item id of -1 carries no position, so the superclass handles it.
        if (itemId != -1) {
            // The group id picks the action: 1 to 3 set sounds, 4 shares, 6 fetches track info,
            // and 11 to 19 are playback and cache actions. An unknown group returns the superclass
            // result directly.
            final int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Each sound entry checks its flag again, so a disabled entry does nothing
                    // even if it is selected.
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            final AudioItem selected = playlist.getItem(position);
                            if (selected != null) {
                                String text = buildNowPlayingText(selected);
                                // buildNowPlayingText is empty for an item with no title and no
                                // URL, and the app name is shared then.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Track info
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            selected.getTrackType().isLiveStream();
                            // Stores the item and opens dialog 3, whose onPrepareDialog starts the
                            // fetch.
                            pendingItem = selected;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                case 12:
                    // Download, with (11) or without (12) playing it afterwards
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(position);
                        final boolean autoPlay = item.getGroupId() == 11;
                        if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
                            // A bound cache service downloads directly. Otherwise a DOWNLOAD
                            // intent starts the cache service with the URL and the autoplay flag,
                            // and group 11 sets autoplay while 12 does not.
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUrl(), false, autoPlay);
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selected.getUrl());
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", autoPlay);
                            startService(intent);
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            audioCacheService.cancelDownload(selected.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause the selected track if it is the current one
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    // Stop the selected track if it is the current one
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the current track, the service's resume position is also cleared. In
                        // both branches the value stored under the track's key is reset to 0 in
                        // the cache service, and the list is redrawn.
                        if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            audioService.clearResumePosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackKey(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getTrackKey(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the cached copy
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            // As with downloads, a bound cache service deletes directly. Otherwise
                            // a DELETE intent starts the cache service with the URL.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selected.getUrl());
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selected.getUrl());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 0 is the about box, 2 the track info view and 3 the indeterminate progress shown
        // while fetching. The dialogs are built here, and onPrepareDialog fills them each time
        // they are shown.
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // Track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // The inflated view stays in trackInfoView, so onPrepareDialog, showTrackInfoField
                // and onSaveInstanceState can reach its fields.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDialogListener(this))
                        .setOnCancelListener(new CancelDialogListener(this))
                        .create();
                break;
            case 3: {
                // Getting track info
                final ProgressDialog progressDialog = new ProgressDialog(this);
                // Cancelling this dialog hands control to CancelTaskListener with this activity.
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The fields are only filled while showingTrackInfo is set, and showTrackInfoField
            // hides the rows whose values are empty.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                final TextView descriptionView = showTrackInfoField(R.id.description_heading, R.id.description_line,
                        R.id.description_text, trackInfoDescription);
                // A scroll runnable is posted to the scroll view only when a description is shown,
                // so it runs later rather than during this call.
                if (descriptionView != null) {
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream fetches metadata only when its URL differs from lastHtml.
                    // Otherwise showMetadata runs at once with the empty result.
                    if (isNewTitle(item.getUrl())) {
                        pendingItem = item;
                        final PlaybackListener callback = new PlaybackListener(this, item);
                        final MetadataTask2 task = new MetadataTask2(callback);
                        currentTask = task;
                        task.execute(new String[]{item.getUrl()});
                    } else {
                        showMetadata(item, LoadResult.empty());
                    }
                } else {
                    pendingItem = item;
                    final TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    // An asset is opened through the asset manager, prefixed by the playlist's
                    // audio folder when that folder is non-empty. For example, folder "audio" and
                    // file "a.mp3" open "audio/a.mp3".
                    if (item.isAsset()) {
                        final AssetLoadTask task = new AssetLoadTask(callback);
                        currentTask = task;
                        try {
                            final String fileName = item.getUrl();
                            final String folder = playlist != null ? playlist.getAudioFolder() : null;
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task state is cleared and an
                            // error toast runnable is posted on the handler.
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ToastErrorRunnable(this));
                            }
                        }
                    } else {
                        final MetadataTask task = new MetadataTask(callback);
                        currentTask = task;
                        task.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (handler != null) {
                // With no pending item, a runnable that reports missing track info is posted
                // instead.
                handler.post(new NoTrackInfoRunnable(this));
            }
        }
    }

    /**
     * Shows the heading, divider and text of a track info field when it has a value and hides them otherwise.
     *
     * @return the text view when it was filled, otherwise null
     */
    private TextView showTrackInfoField(int headingId, int lineId, int textId, String value) {
        // trackInfoView must already have been inflated by onCreateDialog.
        final View heading = trackInfoView.findViewById(headingId);
        final View line = trackInfoView.findViewById(lineId);
        final TextView text = (TextView) trackInfoView.findViewById(textId);
        final boolean hasValue = value != null && value.length() > 0;
        final int visibility = hasValue ? View.VISIBLE : View.GONE;
        if (heading != null) {
            heading.setVisibility(visibility);
        }
        if (line != null) {
            line.setVisibility(visibility);
        }
        if (text != null) {
            if (hasValue) {
                // An empty value leaves any old text in the view but hides it.
                text.setText(value);
            }
            text.setVisibility(visibility);
        }
        return hasValue ? text : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When the provider is enabled, it gets a share intent built from the state at the moment
        // the menu is created.
        if (shareProviderEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when refreshPending is set, and any progress requested
        // earlier is shown now that the item exists.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so the rebuilt list can return to
                // it.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items return false, so ActionBarHelper and then the superclass also
                // see them.
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Unhandled items go on to ActionBarHelper and then to the superclass.
        return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

	/**
	 * Clears the task state and posts a PlayTrackRunnable with the item and result on the handler.
	 * onPrepareDialog also calls it directly with the empty result when a stream's URL is
	 * unchanged.
	 */
	void showMetadata(AudioItem pivotItem, LoadResult result) {
	    currentTask = null;
	    pendingItem = null;
	    if (handler != null) {
	    	handler.post(new PlayTrackRunnable(this, pivotItem, result));
	    }
	}

    /**
     * True for any non-null value that differs from lastHtml, and a null value is never new.
     */
    boolean isNewTitle(String html) {
	    if (html != null && !html.equals(lastHtml)) {
            return true;
	    }
        return false;
    }

    /**
     * statusText is updated even when the view cannot be found, so the title still survives
     * recreation.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks the time view up lazily and drops the text when the view is absent.
     */
    void setTimeText(String timeStr) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeStr);
        }
    }

}
