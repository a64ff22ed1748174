/*
 * A list activity that shows a fixed set of radio tracks, drives a bound AudioService from its
 * buttons, list clicks and context menu, and mirrors the service's state in its controls. Playlist
 * data comes straight from resource arrays or, when the tracks are expandable, through
 * Radio76229_PlaylistManager: loadPlaylist and expandPlaylist send service intents, and the
 * playlist manager receiver applies the results. onStart binds the player service and registers
 * three receivers, and onStop unbinds and unregisters them, so broadcasts reach the activity only
 * while it is started. Commands to the player go out as startService intents, while queries call
 * the bound service directly. Shuffle and repeat choices persist in shared preferences, and the
 * list scroll position persists in the activity's own preferences.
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

public class Radio76229 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sFirstRun = true;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper, and
     * the value is reused for the action bar and for the app name in share texts.
     */
    int mThemeId = -1;

    /**
     * Overwritten in onStart with the playback mode read from PodcastPreferences.
     */
    private PlaybackMode mPlayerType = PlaybackMode.STREAM;
    /**
     * The playlist shown in the list. It stays null until it is built in onCreate or delivered by
     * the manager receiver, so every user checks for null.
     */
    Playlist mPlaylist;

    /**
     * Added to list positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int mPlaylistOffset;

    /**
     * A single toast is created lazily and reused, so a new message replaces the text on screen
     * instead of queuing another toast.
     */
    private Toast mToast = null;

    /**
     * Checked together with mServiceBinding so that onStart and playTrack bind only once; onStop
     * clears both flags after unbinding.
     */
    boolean mServiceConnected = false;

    private ImageView mBackgroundImage;

    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private TextView mTrackTitleView;

    private static ThemeHelper sThemeHelper = new ThemeHelper();
    private MenuItem mRefreshMenuItem;
    private boolean mNeedRefreshAction;
    private boolean mProgressRequested;
    private boolean mPlaylistExpandable;

    /**
     * Started when playback pauses and stopped by stopBlinking; its runnable alternates the time
     * view's visibility.
     */
    RepeatingTask mProgressTicker =
            new RepeatingTask(new BlinkRunnable5(this));
    /**
     * The blink state BlinkRunnable5 flips on each run: true shows the time view next.
     */
    boolean mAutoPlay;

    /**
     * The bound cache service may be null, in which case the context menu sends intents to
     * AudioCacheService and isCached reports false.
     */
    AudioCacheService mAudioCacheService;
    boolean mCacheServiceBound;
    boolean mCacheEnabled = false;

    /**
     * Holds the list view state taken from the saved bundle until onResume applies it once and
     * clears it.
     */
    private Parcelable mListState;

    private ServiceConnection mCacheConnection = new CacheServiceConnection6(this);

    CacheStore mAudioListTask;
    private CacheSyncTaskB mLoadTask;

    /**
     * Returns true only for a non-null string that differs from mLastHtml. With mLastHtml null and
     * a URL "u", the result is true; with mLastHtml equal to "u", it is false and onPrepareDialog
     * shows an empty metadata result instead of fetching again.
     */
    boolean isNewTrack(String html) {
        return html != null && !html.equals(mLastHtml);
    }

    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;
    int mTrackInfoScrollY;

    /**
     * Saved and restored under the LastBad7Html key so the comparison in isNewTrack survives
     * recreation.
     */
    volatile String mLastHtml;
    boolean mShowingTrackInfo;
    /**
     * Non-null while a metadata fetch for this item is pending; onSaveInstanceState stores it so
     * that onCreate knows a fetch was in progress.
     */
    AudioItem mTrackInfoItem;
    /**
     * The running metadata task, which onDestroy cancels.
     */
    Cancellable mTrackInfoTask;

    /**
     * Created on the main thread with the activity, so the runnables posted from metadata
     * callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler();

    private boolean mRetainingConfig;

    AudioService mAudioService;
    private ServiceConnection mPlayerConnection = new PlayerServiceConnection(this);

    /**
     * True between a bindService call and onStop, which prevents onStart from binding a second
     * time while a connection is still pending.
     */
    private boolean mServiceBinding = false;
    /**
     * These flags decide which context menu entries onCreateContextMenu adds and which selections
     * onContextItemSelected acts on; only sharing is allowed by default, and mShareEnabled false
     * removes the share action from the options menu.
     */
    private boolean mRingtoneAllowed = false;
    private boolean mNotificationAllowed = false;
    private boolean mAlarmAllowed = false;
    private boolean mShareAllowed = true;
    private boolean mShareEnabled = false;

    /**
     * Plays the track at trackIndex through the service. It needs a list adapter to be set
     * already, because the adapter's item at that index decides whether anything happens. The
     * playlist is pushed to the service first, so the TRACK_INDEX extra refers to this playlist.
     */
    void playTrack(int trackIndex) {

        if (mPlaylist != null) { mPlaylist.setCurrentTrack(trackIndex); }
        Object playItem = getListAdapter().getItem(trackIndex);
        if (playItem != null && mAudioService != null) {
            mAudioService.setPlaylist(mPlaylist);

            mAudioService.refresh();
            mAudioService.setResumeIfPaused(false);

            Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Dropping the cached title view makes updateNowPlaying take the title from the
            // service again, because it only sets the title while this field is null.
            mTrackTitleView = null;

            // Without a connection the same play intent is used to bind, and the display is
            // refreshed later; with a connection it is refreshed now.
            if (!mServiceConnected) {
                mServiceBinding = true;
                bindService(intent, mPlayerConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    private Radio76229$AudioServiceReceiver mAudioServiceReceiver;

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {

        if (message != null && message.length() > 0) {
            if (mToast == null) { mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT); }
            if (mToast != null) {
                mToast.setText(message);
                mToast.show();
            }
        }
    }

    TextView mTimeCurrentView;
    SeekBar mSeekBar;
    private int mRotation = -1;

    /**
     * Builds "track (artist, album, year)", keeping only the non-empty parts. For example, title
     * "Song", artist "A", no album and year "2001" give "Song (A, 2001)", which is then wrapped in
     * the listening_to string. Without a title the URL is used. An empty result is returned
     * unwrapped, so callers can test for length 0.
     */
    private String buildStatusTitle(AudioItem item) {

        String result;

        if (item != null) {
            String track = item.getTitle();

            if (track != null && track.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                result = track;
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) { result += ", " + album; }
                        if (hasYear) { result += ", " + year; }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) { result += ", " + year; }
                    } else if (hasYear) {
                        result += year;
                    }

                    result += ")";
                }

                // Items flagged to share with their URI get the URL appended after a space.
                if (item.shareWithUri()) {
                    if (result.length() > 0) { result += " "; }
                    result += item.getUrl();
                }
            } else {
                track = item.getUrl();
                result = (track != null && track.length() > 0) ? item.getUrl() : "";
            }
        } else {
            result = "";
        }

        return result.length() > 0 ? getString(R.string.listening_to, result) : result;
    }

    private Radio76229$SetRingtoneReceiver mSetRingtoneReceiver;

    /**
     * Asks SetRingtoneService to install the item at position as the given sound type. The request
     * is refused with a toast when external storage is not mounted, when there is no playlist or
     * item, or when the item is a live stream. The ringtone type also needs isPhoneIdle to be
     * true, while notification and alarm sounds go ahead without it. The result comes back as a
     * broadcast to the ringtone receiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {

        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (mPlaylist != null) {
                AudioItem item = mPlaylist.isValidIndex(position) ? mPlaylist.getItem(position) : null;

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String typeString = getRingtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, typeString);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        if (isPhoneIdle() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getAudioFolder());
                            intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }

        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * Posted on the time view one second ahead by updateNowPlaying while playing, and removed from
     * it in onDestroy.
     */
    Runnable mPositionUpdater = new ProgressUpdateRunnable4(this);

    private Radio76229$PlaylistManagerReceiver mPlaylistManagerReceiver;

    /**
     * True only on a fresh creation; the first updateListView call that finds both a playlist and
     * a service may auto-play track 0 and then clears it.
     */
    boolean mFirstListLoad;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* package */ final void expandPlaylist() {
        Intent expandIntent =
                new Intent("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Radio76229_PlaylistManager.class);


        Playlist playlist =
                new PlaylistBuilder(this).
                                setPath("Radio76229/radio_playlist_403249_260045_76229").
                                setLoadMode(LoadMode.AUTOMATIC).
                                setMode(getPlaylistMode()).
                                setRepeatMode(RepeatMode.OFF).
                                setOwnerClass(getClass().getName()).
                                build();
        if (playlist != null) {
            Radio76229_PlaylistManager.setPlaylist(playlist);

            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio76229_track_files);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio76229_track_titles);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio76229_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio76229_track_types);
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                    "Radio76229_playlist.json");
            expandIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            // If the options menu does not exist yet, this only records the request, and
            // onCreateOptionsMenu shows the spinner later.
            showRefreshProgress();
        } else {
            // When no playlist can be built, the list is refreshed with whatever mPlaylist already
            // holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist no older than the given age; the answer
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The callers pass 86400000 ms, which is
     * 24 hours, or 0 when track info must be restored.
     */
    private void loadPlaylist(long acceptableAgeMilliseconds) {

        Intent loadIntent =
                new Intent("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.LOAD",
                        null, this, Radio76229_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76229_playlist.json");
        loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS",
                acceptableAgeMilliseconds);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
     * keeps its adapter across reloads. A null listView skips everything, including the first-load
     * auto-play check.
     */
    void updateListView(ListView listView) {

        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_radio76229));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) { adapter.setPlaylist(mPlaylist); }
            }

            // Restores the first visible row and its pixel offset that savePreferences stored;
            // both default to 0, which is the top of the list.
            SharedPreferences prefs1 = getPreferences(Context.MODE_PRIVATE);
            if (prefs1 != null) {
                int index = prefs1.getInt("listIndex", 0);
                int top = prefs1.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // On the first load, start playing when the service is idle or stopped on another playlist.
            if (mFirstListLoad && mPlaylist != null && mAudioService != null) {
                boolean isPlayingPlaylist = mPlaylist.isSame(mAudioService.getPlaylist());
                if (mAudioService.isIdle() || (mAudioService.isStopped() && !isPlayingPlaylist)) {
                    playTrack(0);
                }

                // Cleared only after the check has run, so a call made before the service is bound
                // leaves the auto-play decision for a later call.
                mFirstListLoad = false;
            }
        }
    }

    /**
     * Clears the pending task and item so they are no longer saved as an in-progress fetch, then
     * hands the result to the UI thread through the handler.
     */
    void showTrackMetadata(AudioItem item, LoadResult info) {
        mTrackInfoTask = null;
        mTrackInfoItem = null;
        if (mHandler != null) {
            mHandler.post(new PlayTrackRunnable4(this, item, info));
        }
    }

    /**
     * Fills the track info fields. With a real result, the title gains the current song after a
     * blank line: "Radio X" and "Tune" give "Radio X", two line breaks, then "Tune". The stream
     * text lists online status (any non-zero status counts as online), current and unique
     * listeners, peak, maximum and bitrate, one per line. Without a result only the item title is
     * kept and the stream text is empty. Artist, album and year are always emptied, so
     * onPrepareDialog hides those rows.
     */
    void applyTrackMetadata(AudioItem item, LoadResult info) {
        if (info != null && info != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                mTrackInfoTitle = item.getTitle();
            }
            mTrackInfoShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            mTrackInfoTitle = item.getTitle();
            mTrackInfoShoutcast = "";
        }
        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";
        mTrackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache path for that URI.
     */
    boolean isCached(String uri) {
        return mAudioCacheService != null && uri != null && uri.length() > 0
                && new File(mAudioCacheService.getPath(uri)).exists();
    }

    // Hands the playlist to the service, keeping its current track when the service plays a matching playlist.
    void syncServicePlaylist(Playlist playlist) {
        if (mAudioService != null && playlist != null) {
            Playlist playingPlaylist = mAudioService.getPlaylist();
            if (playingPlaylist != null) {
                Playlist.debugDump();
                // When the service already holds an identical playlist, only the player state is
                // copied over.
                if (!playingPlaylist.isIdentical(mPlaylist)) {
                    // A playlist that is not the same one is never given to the service: the early
                    // return skips setPlaylist, so the service keeps its own playlist.
                    if (!playingPlaylist.isSame(playlist)) {
                        return;
                    }
                    // If the service's current item no longer matches the current track of its
                    // playlist, the item is looked up in the new playlist, first as an item and
                    // then by URL. A miss, or a service with no current item, gives -1.
                    int currentTrack = playingPlaylist.getCurrentTrack();
                    if (currentTrack == -1 || !AudioItem.isSameTrack(
                            playingPlaylist.getItem(currentTrack), mAudioService.getCurrentItem())) {
                        AudioItem targetItem = mAudioService.getCurrentItem();
                        if (targetItem != null) {
                            currentTrack = playlist.indexOfItem(targetItem);
                            if (currentTrack == -1) {
                                currentTrack = playlist.indexOfUri(targetItem.getUrl());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new playlist's current track
                    // unchanged.
                    if (playlist.isValidIndex(currentTrack)) {
                        playlist.setCurrentTrack(currentTrack);
                    }
                }
                playlist.setPlayerState(mAudioService.getState());
            }
            // When the service has no playlist yet, the given one is handed over without any
            // reconciliation.
            mAudioService.setPlaylist(playlist);
            mAudioService.refresh();
        }
    }

    /**
     * Stops only when the time view has been found; the view is then forced visible so that a
     * blink stopped in its hidden phase does not leave the time hidden.
     */
    void stopBlinking() {
        if (mProgressTicker != null && mTimeCurrentView != null) {
            mProgressTicker.stop();
            mTimeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (mProgressTicker != null) {
            mProgressTicker.start();
        }
    }

    /**
     * Looks the seek bar up again if onStop dropped it, then shows position zero.
     */
    void resetPosition() {
        if (mSeekBar == null) {
            mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * These static answers fix the player's behaviour for this activity: not seekable, a stream
     * player, shows now-playing text, no audio cache, and repeat OFF by default.
     */
    static boolean isSeekable() {
        return false;
    }

    static boolean isStreamPlayer() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    @Override
    public void onBackPressed() { LifecycleHelper.onBackPressed(this); super.onBackPressed(); }

    /**
     * True only when the service is bound and the activity's playlist is the same as the one the
     * service holds; the receivers and updateNowPlaying depend on this check.
     */
    final boolean isPlayingPlaylist() {
        return mAudioService != null && (mPlaylist != null && mPlaylist.isSame(mAudioService.getPlaylist()));
    }

    /**
     * Dispatches the control buttons and the shuffle and repeat indicators by view id; the player
     * commands do nothing while the service is unbound.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int id = view.getId();
            // Play pushes the playlist to the service and starts the current track, or track 0
            // without a playlist, with the same player type extra that onStart uses.
            if (id == R.id.play) {
                if (mAudioService != null) {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.refresh();

                    Intent startIntent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService
                            .getClass());
                    startIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", mPlaylist !=
                            null ? mPlaylist.getCurrentTrack() : 0);
                    startIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (mAudioService != null) {
                    startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
                }
            } else if (id == R.id.prev) {

                // When the service plays this playlist it changes track itself; otherwise only the
                // local current track moves and the list is redrawn, without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(mAudioService.getPrevAction(), null, this, mAudioService.getClass()));
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.previous();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {

                if (isPlayingPlaylist()) {
                    startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.next(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle only
                // alternates between the two modes.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
                // REPEAT_MODE or from OFF; a stored name that is not a RepeatMode constant makes
                // valueOf throw.
                RepeatMode repeatMode = getDefaultRepeatMode();
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                        Context.MODE_PRIVATE);
                String repeatName = (repeatPrefs != null) ? repeatPrefs.getString("REPEAT_MODE", null) : null;
                if (repeatName != null) {
                    repeatMode = RepeatMode.valueOf(repeatName);
                }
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
     * Menu item ids carry the list position, and the group id selects the action. Known groups
     * return true once handled even when their guard blocks them, while unknown groups and id -1
     * are passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result;

        int id = item.getItemId();
        if (id != -1) {
            // Adds the same offset that onCreateContextMenu subtracts, so id becomes a playlist
            // index.
            id += mPlaylistOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (mRingtoneAllowed) { setAsRingtone(id, RingtoneManager.TYPE_RINGTONE); }
                    break;
                case 2:
                    if (mNotificationAllowed) {
                        setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (mAlarmAllowed) {
                        setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (mShareAllowed) {
                        Intent shareIntent;
                        if (mPlaylist != null) {
                            AudioItem trackItem = mPlaylist.getItem(id);
                            if (trackItem != null) {
                                String statusText = buildStatusTitle(trackItem);
                                // An item with neither title nor URL would share an empty text, so
                                // the app name is used instead.
                                if (statusText.length() == 0) {
                                    statusText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, mThemeId));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (mPlaylist != null) {
                        AudioItem trackItem = mPlaylist.getItem(id);
                        if (trackItem != null) {
                            // The track info entry stores the item and opens the progress dialog;
                            // onPrepareDialog for dialog 3 then starts the metadata fetch for it.
                            trackItem.getTrackType().isLiveStream();
                            mTrackInfoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the last download argument and in the AUTOPLAY
                // extra, true versus false. Both act only on downloadable items that are not live
                // streams, and use the bound cache service when there is one and a DOWNLOAD intent
                // otherwise.
                case 11:
                    if (mPlaylist != null) {
                        AudioItem item1 = mPlaylist.getItem(id);
                        if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.download(item1.getUrl(), false, true);
                            } else {
                                Intent dlIntent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item1.getUrl());
                                dlIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (mPlaylist != null) {
                        AudioItem item1 = mPlaylist.getItem(id);
                        if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.download(item1.getUrl(), false, false);
                            } else {
                                Intent dlIntent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item1.getUrl());
                                dlIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (mPlaylist != null) {
                        // Cancelling needs the bound cache service and has no intent fallback.
                        if (mAudioCacheService != null) {
                            AudioItem item1 = mPlaylist.getItem(id);
                            if (item1 != null) {
                                mAudioCacheService.cancelDownload(item1.getUrl());
                            }
                        }
                    }
                    break;
                case 14:
                    playTrack(id);
                    break;
                case 15:
                    playTrack(id);
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; other rows are ignored.
                case 16:  {
                    boolean playlistIsActive = (mAudioService != null && mPlaylist != null &&
                            mPlaylist.isSame(mAudioService.getPlaylist()) && mPlaylist.isCurrentTrack(id));
                    if (playlistIsActive) {
                        mAudioService.refresh();
                        mAudioService.setResumeIfPaused(false);
                        Intent intent = new Intent(mAudioService.getPauseAction(), null, this,
                                mAudioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17:  {
                    boolean playlistIsActive = (mAudioService != null && mPlaylist != null &&
                            mPlaylist.isSame(mAudioService.getPlaylist()) && mPlaylist.isCurrentTrack(id));
                    if (playlistIsActive) {
                        mAudioService.refresh();
                        mAudioService.setResumeIfPaused(false);
                        Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // Resets the stored position of the track to 0 in the cache service, and for the
                // service's current track also clears the service's resume position. The list is
                // redrawn only when one of these resets happened.
                case 18: {
                    boolean isPlayingTrack = false;
                    if (mAudioService != null && mPlaylist != null) {
                        if (mPlaylist.isSame(mAudioService.getPlaylist()) && mPlaylist.isCurrentTrack(id)) {
                            mAudioService.refresh();
                            mAudioService.setResumeIfPaused(false);
                            mAudioService.clearResumePosition();
                            if (mAudioCacheService != null) {
                                mAudioCacheService.putInt(mPlaylist.getTrackKey(id), 0);
                            }
                            isPlayingTrack = true;
                        } else {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.putInt(mPlaylist.getTrackKey(id), 0);
                                isPlayingTrack = true;
                            }
                        }

                        if (isPlayingTrack) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                // Deletes the cached file through the bound service, or through a DELETE intent
                // carrying the URL when the service is unbound.
                case 19: {
                    if (mPlaylist != null) {
                        AudioItem item1 = mPlaylist.getItem(id);
                        if (item1 != null) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.deleteCachedFile(item1.getUrl());
                            } else {
                                Intent dlIntent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item1.getUrl());
                                startService(dlIntent);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Builds the UI, restores the saved fields, and decides where the playlist comes from. An
     * expandable playlist is requested from the manager and arrives later through the receiver,
     * while a fixed playlist is built from the resource arrays and shown right away. While the
     * manager is busy, the activity only waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
            // the later findViewById calls rely on.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView view = (TextView) controlsView.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string; that
                        // case is caught and the default colour stays.
                        view.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException illegal) {
                    }
                }
            }
        }

        if (mPlayButton == null) { mPlayButton = (ImageButton) findViewById(R.id.play); }
        if (mPlayButton != null) { mPlayButton.setOnClickListener(this); }

        if (mPauseButton == null) { mPauseButton = (ImageButton) findViewById(R.id.pause); }
        if (mPauseButton != null) { mPauseButton.setOnClickListener(this); }

        if (mStopButton == null) { mStopButton = (ImageButton) findViewById(R.id.stop); }
        if (mStopButton != null) { mStopButton.setOnClickListener(this); }

        if (mThemeId == -1) { mThemeId = ActionBarHelper.getThemeId(this); }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, sThemeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, mThemeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mBackgroundImage != null) {
            ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.radio76229_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // In ARGB, 0x7f is an alpha of 127 out of 255, so the frosting is a roughly
            // half-transparent dark grey over the background image.
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean needTrackInfo = false;

        // Restores what onSaveInstanceState wrote under the same keys; the saved status text is
        // applied to the title right away.
        if (savedInstanceState != null) {
            boolean gettingTrackInfo;
            mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            mLastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + mLastHtml;
            mTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (mTrackInfoItem != null);
            // A dialog that was showing, or a fetch that was pending, counts as needing track
            // info, and that makes the playlist load accept only an age of 0.
            needTrackInfo = mShowingTrackInfo || gettingTrackInfo;
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            mStatusText = savedInstanceState.getString("StatusText");
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }
            mProgressRequested =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start, not a recreation, may trigger auto-play in updateListView.
        mFirstListLoad = (savedInstanceState == null);

        // When the manager is idle, an expandable playlist is requested from it, and the refresh
        // action is enabled so the user can expand again.
        if (!Radio76229_PlaylistManager.isLoadingOrExpanding(this)) {
            mPlaylistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio76229_track_types,
                            R.array.Radio76229_track_files);

            if (mPlaylistExpandable) {
                mNeedRefreshAction = true;
                loadPlaylist(needTrackInfo ? 0L : 86400000L);
            } else {
                mPlaylist =
                        new PlaylistBuilder(this).
                                setPath("Radio76229/radio_playlist_403249_260045_76229").
                                setTracks(this, R.array.Radio76229_track_files, R.array.Radio76229_track_titles,
                                        R.array.Radio76229_track_descriptions,
                                        R.array.Radio76229_track_types).
                                setLoadMode(LoadMode.AUTOMATIC).
                                setMode(getPlaylistMode()).
                                setRepeatMode(RepeatMode.OFF).
                                setOwnerClass(getClass().getName()).
                                build();
                updateListView(listView);
            }
        } else {
            // While the manager is busy, a recreated activity keeps its restored flags, and a
            // fresh one recomputes them; the spinner is shown only for expansion, not for loading
            // or saving.
            if (savedInstanceState == null) {
                mPlaylistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Radio76229_track_types,
                                R.array.Radio76229_track_files);
                mNeedRefreshAction = mPlaylistExpandable;
            }

            if (Radio76229_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ServiceHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) { mRotation = display.getRotation(); }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast holds because the only view registered for a context menu is the list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + mPlaylistOffset;
        if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
            AudioItem item = mPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The item id is the raw list position; onContextItemSelected adds the offset
                // again.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also depends on isPhoneIdle, which is checked both here and when
            // the request is made.
            if (mRingtoneAllowed && isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (mNotificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (mAlarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (mShareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Shows the spinner on the refresh item if it exists. Otherwise it sets mProgressRequested,
     * which onCreateOptionsMenu replays and onSaveInstanceState keeps across recreation.
     */
    final void showRefreshProgress() {

        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            mProgressRequested = false;
        } else {
            mProgressRequested = true;
        }
    }

    /**
     * Also drops any pending request, so a later menu creation will not show a spinner.
     */
    final void hideRefreshProgress() {
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(null);
        }
        mProgressRequested = false;
    }

    /**
     * Chooses the share text in this order: the service's now-playing text (the no_track string is
     * skipped), plus the item URL when the item allows it; without a service track, the current
     * track of the local playlist through buildStatusTitle; and if all of these are empty,
     * "listening to" the app name.
     */
    private Intent createShareIntent() {
            String statusText = "";

            if (mAudioService != null && mAudioService.hasTrack()) {
                String shareText = mAudioService.getNowPlayingText();
                if (shareText != null && shareText.length() > 0 &&
                        !shareText.equals(getString(R.string.no_track))) {
                    statusText = getString(R.string.listening_to, shareText);
                }

                AudioItem item = mAudioService.getCurrentItem();
                if (item != null && item.shareWithUri()) {
                    if (statusText.length() > 0) { statusText += " "; }
                    statusText += item.getUrl();
                }
            } else if (mPlaylist != null) {
                int currentTrack = mPlaylist.getCurrentTrack();
                if (currentTrack != -1) {
                    statusText = buildStatusTitle(mPlaylist.getCurrentItem());
                }
            }
            if (statusText.length() == 0) {
                String activityTitle = ActionBarHelper.getAppName(this, mThemeId);
                statusText = getString(R.string.listening_to, activityTitle);
            }

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);

            return shareIntent;
    }

    /**
     * Gives mPlaylist to the manager's static holder, then asks it to write the same JSON file
     * that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.SAVE",
                null, this, Radio76229_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                "Radio76229_playlist.json");
        Radio76229_PlaylistManager.setPlaylist(mPlaylist);
        startService(saveIntent);
    }

    /**
     * The share item is removed, or given a provider with the current share intent. The default
     * menu is inflated after the radio menu, so the refresh item is found in either of them. The
     * refresh item is kept only when a refresh is allowed, and a spinner requested earlier is
     * shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (mShareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) menuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (mNeedRefreshAction) {
            mRefreshMenuItem = menu.findItem(R.id.refresh);
            if (mProgressRequested) { showRefreshProgress(); }
        } else {
            mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending metadata fetch, drops the service reference, stops the blink and position
     * callbacks, and clears the background drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (mTrackInfoTask != null) {
            mTrackInfoTask.cancel(true);
            mTrackInfoTask = null;
        }
        mTrackInfoItem = null;
        mAudioService = null;
        stopBlinking();
        if (mTimeCurrentView != null) {
            mTimeCurrentView.removeCallbacks(mPositionUpdater);
        }

        if (mBackgroundImage != null) {
            mBackgroundImage.setImageDrawable(null);
            mBackgroundImage.setBackgroundDrawable(null);
            mBackgroundImage = null;
        }
    }

    /**
     * Returns true when there is no TelephonyManager or the device reports a phone type other than
     * PHONE_TYPE_NONE, and false on devices without a phone radio.
     */
    private boolean isPhoneIdle() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /* package */ final PlaylistMode getPlaylistMode() {

        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);
        String modeName = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (modeName != null) {
            playlistMode = PlaylistMode.valueOf(modeName);
        }

        if (playlistMode == null) {
            if (mPlaylist != null) {
                playlistMode = mPlaylist.getMode();
            } else if (mAudioService != null) {
                playlistMode = mAudioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Applies the mode to both the local playlist and the one the service holds, so they stay in
     * step, then stores it with a synchronous commit; a null message, as used from the options
     * menu, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {

        if (mPlaylist != null) { mPlaylist.setMode(playlistMode); }
        Playlist playingPlaylist =
                (mAudioService != null) ? mAudioService.getPlaylist() : null;
        if (playingPlaylist != null) { playingPlaylist.setMode(playlistMode); }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) { showToast(message); }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service receives the repeat mode itself
     * rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {

        if (mAudioService != null) { mAudioService.setRepeatMode(repeatMode); }
        if (mPlaylist != null) { mPlaylist.setRepeatMode(repeatMode); }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) { showToast(message); }
    }

    /**
     * The pause button is shown only while playing this activity's playlist, and exactly one of
     * play and pause is visible. If the service plays another playlist, play stays visible even
     * during playback.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        boolean showPause = isPlaying && isPlayingPlaylist();

        if (mPlayButton == null) { mPlayButton = (ImageButton) findViewById(R.id.play); }
        if (mPlayButton != null) {
            mPlayButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (mPauseButton == null) { mPauseButton = (ImageButton) findViewById(R.id.pause); }
        if (mPauseButton != null) {
            mPauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handled items set processed and stop the chain. The shuffle items apply their mode but leave
     * processed false, so ActionBarHelper and the superclass still see them. The repeat items act
     * only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (mAudioService != null) {
                    Intent intent = new Intent(mAudioService.getStopAction(), null, this,
                            mAudioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;

            case R.id.refresh: {
                savePreferences();

                expandPlaylist();
                processed = true;
                break;
            }

            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                processed = true;
                break;
            }

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                processed = true;
                break;

        }

        return processed || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }


    /* package */ final void updateNowPlaying() {

        if (mAudioService != null && isPlayingPlaylist()) {
            if (mAudioService.hasTrack()) {
                if (mTrackTitleView == null) { setTrackTitle(mAudioService.getNowPlayingText()); }

                int seekPosition = mAudioService.getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormat.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }

                if (mAudioService.isPlaying() && mTimeCurrentView != null) {
                    mTimeCurrentView.postDelayed(mPositionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(mAudioService.isPlaying());
        }
    }

    /**
     * Looks the time view up lazily, because onCreate does not fetch it and the inflated controls
     * may lack it.
     */
    void setTimeText(String time) {
        if (mTimeCurrentView == null) {
            mTimeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (mTimeCurrentView != null) { mTimeCurrentView.setText(time); }
    }

    /**
     * The text is stored in mStatusText even when no view is found, so it is saved and checked by
     * the receivers.
     */
    final void setTrackTitle(String title) {
        mStatusText = title;
        if (mTrackTitleView == null) {
            mTrackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) { mTrackTitleView.setText(title); }
    }


    /**
     * Dialog 2 inflates the track info view and keeps it in mTrackInfoView for onPrepareDialog and
     * onSaveInstanceState; dialog 3 is the indeterminate progress shown while metadata loads;
     * other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {

            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                mTrackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(mTrackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissListenerB(this))
                        .setOnCancelListener(new CancelLoadListenerB(this))
                        .create();
                break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String progressMessage = getString(R.string.getting_track_info);
                progressDialog.setMessage(progressMessage);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListenerB(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }


    /**
     * A negative combined index is skipped, so only non-negative indexes reach playTrack.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int trackIndex = mPlaylistOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stores the first visible row and the pixel offset of the top child, 0 for an empty list,
     * which updateListView restores; with a playlist, its player state and current track are
     * stored as well.
     */
    void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View listTop = getListView().getChildAt(0);
        int top = listTop == null ? 0 : listTop.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (mPlaylist != null) {
                    editor.putString("playerState", mPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    /**
     * Saves the list position on every pause, so the saved position is at most one pause old.
     */
    @Override
    protected void onPause() {

        LifecycleHelper.onPause(this);
        super.onPause();

        savePreferences();

        mRetainingConfig = false;
    }

    /**
     * Dialog 2 is filled only while mShowingTrackInfo is set. Each optional row hides its heading,
     * divider and text together when its value is empty. The title falls back to the
     * track_has_no_title string.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                if (mShowingTrackInfo && mTrackInfoView != null) {
                    TextView view = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                            view.setText(mTrackInfoTitle);
                        } else {
                            view.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View label = mTrackInfoView.findViewById(R.id.artist_heading);
                    View seperator = mTrackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                    if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                        if (label != null) { label.setVisibility(View.VISIBLE); }
                        if (seperator != null) { seperator.setVisibility(View.VISIBLE); }
                        if (view != null) {
                            view.setText(mTrackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) { label.setVisibility(View.GONE); }
                        if (seperator != null) { seperator.setVisibility(View.GONE); }
                        if (view != null) { view.setVisibility(View.GONE); }
                    }

                    label = mTrackInfoView.findViewById(R.id.album_heading);
                    seperator = mTrackInfoView.findViewById(R.id.album_line);
                    view = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                    if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                        if (label != null) { label.setVisibility(View.VISIBLE); }
                        if (seperator != null) { seperator.setVisibility(View.VISIBLE); }
                        if (view != null) {
                            view.setText(mTrackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) { label.setVisibility(View.GONE); }
                        if (seperator != null) { seperator.setVisibility(View.GONE); }
                        if (view != null) { view.setVisibility(View.GONE); }
                    }

                    label = mTrackInfoView.findViewById(R.id.year_heading);
                    seperator = mTrackInfoView.findViewById(R.id.year_line);
                    view = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                    if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                        if (label != null) { label.setVisibility(View.VISIBLE); }
                        if (seperator != null) { seperator.setVisibility(View.VISIBLE); }
                        if (view != null) {
                            view.setText(mTrackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) { label.setVisibility(View.GONE); }
                        if (seperator != null) { seperator.setVisibility(View.GONE); }
                        if (view != null) { view.setVisibility(View.GONE); }
                    }

                    label = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                    seperator = mTrackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                    if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                        if (label != null) { label.setVisibility(View.VISIBLE); }
                        if (seperator != null) { seperator.setVisibility(View.VISIBLE); }
                        if (view != null) {
                            view.setText(mTrackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (label != null) { label.setVisibility(View.GONE); }
                        if (seperator != null) { seperator.setVisibility(View.GONE); }
                        if (view != null) { view.setVisibility(View.GONE); }
                    }

                    label = mTrackInfoView.findViewById(R.id.description_heading);
                    seperator = mTrackInfoView.findViewById(R.id.description_line);
                    view = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                    if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                        if (label != null) { label.setVisibility(View.VISIBLE); }
                        if (seperator != null) { seperator.setVisibility(View.VISIBLE); }
                        if (view != null) {
                            view.setText(mTrackInfoDescription);
                            view.setVisibility(View.VISIBLE);
                            ScrollView scroller = (ScrollView) mTrackInfoView.findViewById(R.id
                                    .scrollview);
                            if (scroller != null) {
                                // The scroll runs as a posted runnable, after the description text
                                // has been laid out.
                                scroller.post(
                                        new ScrollToBottomRunnableB(this, scroller));
                            }
                        }
                    } else {
                        if (label != null) { label.setVisibility(View.GONE); }
                        if (seperator != null) { seperator.setVisibility(View.GONE); }
                        if (view != null) { view.setVisibility(View.GONE); }
                    }
                }
                break;

            // Starts the metadata fetch for the stored item. A live stream whose URL differs from
            // mLastHtml is fetched from the URL; otherwise the empty result is shown at once. An
            // asset is read through a file descriptor, and other tracks are fetched by URL.
            // Without an item, an error runnable is posted.
            case 3: {
                AudioItem item = mTrackInfoItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        if (isNewTrack(item.getUrl())) {
                            mTrackInfoItem = item;
                            TrackLoadCallbackB callback = new TrackLoadCallbackB(this, item);
                            MetadataTask2 task = new MetadataTask2(callback);
                            mTrackInfoTask = task;
                            task.execute(new String[]{item.getUrl()});
                        } else {
                            showTrackMetadata(item, LoadResult.empty());
                        }
                    } else {
                        mTrackInfoItem = item;
                        TrackInfoCallbackB callback = new TrackInfoCallbackB(this, item);
                        if (item.isAsset()) {
                            AssetLoadTask task = new AssetLoadTask(callback);
                            mTrackInfoTask = task;
                            try {
                                String uri = item.getUrl();
                                String folder = mPlaylist != null ? mPlaylist.getAudioFolder() : null;
                                // A non-empty audio folder prefixes the URI: folder "audio" and
                                // URI "a.mp3" give "audio/a.mp3", while an empty or null folder
                                // leaves "a.mp3".
                                String assetPath = (folder != null && !"".equals(folder)) ?
                                        folder + "/" + uri : uri;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                mTrackInfoTask = null;
                                mTrackInfoItem = null;
                                if (mHandler != null) {
                                    mHandler.post(new ShowTrackInfoRunnableB(this, item));
                                }
                            }
                        } else {
                            MetadataTask task = new MetadataTask(callback);
                            mTrackInfoTask = task;
                            task.execute(new String[]{item.getUrl()});
                        }
                    }
                } else if (mHandler != null) {
                    mHandler.post(new TrackInfoErrorRunnableB(this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists only, the manager's last status decides what happens: EXPANDED
     * requests a fresh expansion, SAVED reloads a copy up to 24 hours old, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mPlaylistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status =
                    Radio76229_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is kept until onResume, so it is applied once the list exists.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mListState != null) {
            getListView().onRestoreInstanceState(mListState);
            mListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is under way; onPause resets the flag.
        mRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
     * written only while a fetch is pending, and the dialog's scroll offset is captured only while
     * it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", mListState);

        if (mTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", mTrackInfoItem);
        }
        outState.putString("LastBad7Html", mLastHtml);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);

        if (mShowingTrackInfo && mTrackInfoView != null) {
            View view = mTrackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                mTrackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", mTrackInfoTitle);
        outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        outState.putString("TrackInfoArtist", mTrackInfoArtist);
        outState.putString("TrackInfoYear", mTrackInfoYear);
        outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        outState.putString("TrackInfoDescription", mTrackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", mProgressRequested);
        outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        outState.putString("StatusText", mStatusText);
    }

    private View mTrackInfoView;

    String mStatusText;

    /**
     * Binds to the player service unless a connection exists or is pending, and registers each
     * receiver only if onStop has cleared it. Every start therefore pairs with the unbinding and
     * unregistering in onStop. updateNowPlaying does nothing until the connection supplies
     * mAudioService.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), mThemeId);

        mPlayerType = PodcastPreferences.getPlaybackMode(this);

        if (!mServiceConnected && !mServiceBinding) {
            mServiceBinding = true;
            Intent startIntent =
                    new Intent("com.mivorio.dev260045.app403249.audio" +
                            ".action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(startIntent, mPlayerConnection, BIND_AUTO_CREATE);
        }

        if (mAudioServiceReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioServiceReceiver = new Radio76229$AudioServiceReceiver(this);
            if (mAudioServiceReceiver != null) {
                registerReceiver(mAudioServiceReceiver, filter);
            }
        }

        if (mSetRingtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mSetRingtoneReceiver = new Radio76229$SetRingtoneReceiver(this);
            if (mSetRingtoneReceiver != null) {
                registerReceiver(mSetRingtoneReceiver, ringtoneFilter);
            }
        }

        if (mPlaylistManagerReceiver == null) {
            final IntentFilter loadFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadFilter.addAction("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            loadFilter.addAction("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_SAVED");
            loadFilter.addAction("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            loadFilter.addAction("com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mPlaylistManagerReceiver = new Radio76229$PlaylistManagerReceiver(this);
            if (mPlaylistManagerReceiver != null) {
                registerReceiver(mPlaylistManagerReceiver, loadFilter);
            }
        }

        updateNowPlaying();

    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, and releases the connection and the receivers that onStart set up.
     */
    @Override
    protected void onStop() {

        super.onStop();

        if (mPlaylistExpandable) {
            if (!Radio76229_PlaylistManager.isSavingOrExpanding(this)) { savePlaylist(); }
        }

        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }

        // A completed or pending connection is unbound.
        if (mServiceConnected || mServiceBinding) {
            unbindService(mPlayerConnection);
            mServiceConnected = false;
            mServiceBinding = false;
        }
        if (mAudioServiceReceiver != null) {
            unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }

        if (mSetRingtoneReceiver != null) {
            unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }

        if (mPlaylistManagerReceiver != null) {
            unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }

        // Cached views are dropped so that they are looked up again after the next start, and so
        // that updateNowPlaying refreshes the title.
        mTrackTitleView = null;
        mSeekBar = null;

        // Hides the spinner and drops any pending request for it, since the manager's answer may
        // no longer reach a stopped activity.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() { }
}
