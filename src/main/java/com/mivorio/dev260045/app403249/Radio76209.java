/*
 * Radio station list screen that shows a playlist, drives a bound audio service through
 * start-service intents, and mirrors that service's state through broadcast receivers. On create,
 * the playlist is either built at once from resource arrays or requested from a playlist manager
 * service, whose broadcasts later install it. An audio cache service stays bound for downloads and
 * resume positions. onStart binds the audio service and registers three receivers and onStop
 * undoes both, so receiver updates happen only between them. Menus set ringtones, share tracks,
 * open a track-info dialog filled by background tasks, and switch shuffle and repeat modes kept in
 * shared preferences.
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

public class Radio76209 extends SherlockListActivity implements View.OnClickListener {
    private static boolean featureEnabled = true;
    private static ThemeHelper themeProvider = new ThemeHelper();
    private Radio76209$AudioServiceReceiver audioServiceReceiver;
    private Radio76209$SetRingtoneReceiver setRingtoneReceiver;
    private Radio76209$PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection audioConnection = new Radio76209AudioConnection(this);
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings fill the sections of dialog 2 in onPrepareDialog. setTrackInfo writes
     * them, and the instance state carries them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean isBound;
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme id.
     */
    int themeId = -1;
    /**
     * Background metadata task for the track info dialog. It is cleared when a result is applied
     * and cancelled in onDestroy.
     */
    Cancellable infoTask;
    AudioService audioService;
    AudioCacheService audioCacheService;
    CacheStore loadTask;
    private PlaybackMode sourceType = PlaybackMode.STREAM;
    Playlist playlist;
    /**
     * Added to each list position before that position is used as a playlist index, in clicks and
     * context menus alike.
     */
    private int playlistOffset;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. Receivers compare it with the no_track string, and it is
     * saved in the instance state.
     */
    String statusText;
    private View trackInfoView;
    AudioItem trackInfoItem;
    private Toast toast = null;
    /**
     * Decides whether the options menu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Records a request to show progress made before the refresh item existed. onCreateOptionsMenu
     * honours it once the item is created.
     */
    private boolean progressVisible;
    private MenuItem refreshItem;
    /**
     * Restored from the instance state and compared with a stream URL in isDifferentFromLast
     * before any metadata fetch. Because it is volatile, a write from another thread is seen by
     * the main thread.
     */
    volatile String lastHtml;
    private CacheSyncTask trackInfoTask;
    private boolean canShare = true;
    private boolean showShareAction = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    boolean pendingRestore = false;
    boolean showingTrackInfo;
    private Parcelable listState;
    /**
     * Together with serviceBinding, decides whether onStart binds the audio service and whether
     * onStop unbinds it. onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * True only after a fresh start without saved state. The first bindListView that has both a
     * playlist and a service may then start track 0, and clears it.
     */
    boolean needsRestore;
    private boolean retainingInstance;
    private int lastRotation = -1;

    /**
     * Created on the activity's thread, so runnables posted here for metadata results and errors
     * run on the UI thread.
     */
    final private Handler handler = new Handler();

    /**
     * Started when playback pauses and stopped on play, stop or prepare. onDestroy stops it as
     * well.
     */
    RepeatingTask textUpdater = new RepeatingTask(new TimeBlinkRunnable(this));
    /**
     * Posted one second after refreshPlaybackUi sees playback running.
     */
    Runnable positionUpdater = new PositionUpdateRunnable(this);

    final boolean isPlayingPlaylist() {
        // True only when the service exists, this activity has a playlist, and the service holds
        // the same playlist. Receivers and buttons use it to ignore playback of other playlists.
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager tm =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means the
        // device has no phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text comes from the service's now-playing text plus the item URL when the item
     * allows it. Without a service track, it comes from the playlist's current item through
     * describeItem. Failing both, it names the app. Example: now-playing "Song" with a shareable
     * item at URL u gives listening_to("Song"), a space, then u.
     */
    private Intent buildShareIntent() {
        String title = "";
        if (audioService != null && audioService.hasTrack()) {
            String aTitle = audioService.getNowPlayingText();
            if (aTitle != null && aTitle.length() > 0) {
                // The no_track placeholder is never shared as a title.
                if (!aTitle.equals(getString(R.string.no_track))) {
                    title = getString(R.string.listening_to, aTitle);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shareWithUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
            title = describeItem(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }

    /**
     * Builds "Title (Artist, Album, Year)", leaving out empty parts and their commas. Title "A"
     * with album "B" and year "1999" gives "A (B, 1999)". With no title, the URI alone is used, or
     * "" when the URI is also missing. A non-empty result is wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String trackArtist = item.getArtist();
                String trackAlbum = item.getAlbum();
                String recordingYear = item.getYear();
                boolean performedBy = (trackArtist != null) && (trackArtist.length() > 0);
                boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
                boolean recordingWasMadeIn = (recordingYear != null) && (recordingYear.length() > 0);
                if (performedBy || hasAlbum || recordingWasMadeIn) {
                    title = title + " (";
                    if (performedBy) {
                        title = title + trackArtist;
                        if (hasAlbum) {
                            title = title + ", " + trackAlbum;
                        }

                        if (recordingWasMadeIn) {
                            title = title + ", " + recordingYear;
                        }
                    } else if (hasAlbum) {
                        title = title + trackAlbum;
                        if (recordingWasMadeIn) {
                            title = title + ", " + recordingYear;
                        }
                    } else if (recordingWasMadeIn) {
                        title = title + recordingYear;
                    }

                    title = title + ")";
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

        return title.length() > 0 ? this.getString(R.string.listening_to, title) : title;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, then item
     * type. The first check that fails shows its own toast. On success, SetRingtoneService
     * receives the item, the playlist's audio folder and the RingtoneManager type.
     */
    private void setSoundFromItem(int position, int soundType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    boolean liveStream;
                    if (item.getTrackType().isLiveStream()) {
                        liveStream = true;
                    } else {
                        liveStream = false;
                    }

                    // A live stream cannot become a sound of any type.
                    if (liveStream) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                new Object[]{getSoundTypeName(soundType)}),
                                Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            new Object[]{getSoundTypeName(soundType)}),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored JSON file, and the result arrives as a
     * broadcast to the playlist receiver. maxAgeMillis is passed through unchanged; callers here
     * use 86400000 ms (24 hours) or 0.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.action.LOAD",
                null, this, Radio76209_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76209_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The adapter is created once; after that it is only handed the current playlist. The scroll
     * position saved by savePlaybackPosition is applied before the optional auto-start.
     */
    void bindListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76209));
            } else {
                PlaylistAdapter plAdapter = ((PlaylistAdapter) getListAdapter());
                if (plAdapter != null) {
                    plAdapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop come from this activity's own preferences, which
            // savePlaybackPosition writes. Missing keys give the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex =
                        prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start, track 0 begins when the service is idle, or when it is stopped
            // while holding a different playlist. A service that is playing or paused is left
            // alone. needsRestore is cleared either way, but only once both playlist and service
            // exist.
            if (needsRestore && playlist != null && audioService != null) {
                boolean playlistActive = playlist.isSame(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !playlistActive)) {
                    playTrack(0);
                }

                needsRestore = false;
            }
        }
    }

    /**
     * Clears the running task and the pending item before posting. After that, onSaveInstanceState
     * no longer stores GettingTrackInfo, so a recreated screen does not fetch again. The
     * MetadataRunnable runs later on the UI thread.
     */
    void applyMetadata(AudioItem item, LoadResult result) {
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new MetadataRunnable(this, item, result));
        }

    }

    /**
     * item must be non-null. LoadResult.empty() is compared by reference and treated like null:
     * title and description only, no stream section.
     */
    void setTrackInfo(AudioItem item, LoadResult result) {
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // getSongTitle must not return null. Example: item title "Jazz FM" and song title
            // "Tune" give "Jazz FM", two line separators, then "Tune".
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Any nonzero stream status counts as online. The five lines are joined with the
            // platform line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()),
                            Integer.valueOf(result.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied on every call, so onPrepareDialog hides those
        // sections after a fetch.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Hands newPlaylist to the service, carrying over the current track and player state where it
     * can. If the service holds a playlist that is neither identical to the activity's nor the
     * same as newPlaylist, the method returns and the service keeps its own. Otherwise the
     * service's track index is kept when it still points at the playing item; failing that, the
     * item is searched for by item and then by URI.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.debugDump();
                if (!oldPlaylist.isIdentical(playlist)) {
                    if (!oldPlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    int track = oldPlaylist.getCurrentTrack();
                    // Find the service's current item in the new playlist when the old index no longer matches
                    if (track == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(track), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            track = newPlaylist.indexOfItem(item);
                            if (track == -1) {
                                track = newPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            track = -1;
                        }
                    }
                    // -1 and out-of-range results fail isValidIndex, which leaves newPlaylist's
                    // own current track in place.
                    if (newPlaylist.isValidIndex(track)) {
                        newPlaylist.setCurrentTrack(track);
                    }
                }
                // The service's player state is copied whether or not the lists were identical,
                // and this happens before the swap.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists on disk
     * at the cache path for that URI.
     */
    boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which may be
     * separate objects, then stores the mode name under PLAYLIST_MODE. A null or empty message
     * shows no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setMode(playlistMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setMode(playlistMode);
        }

        // This named preferences file is separate from the getPreferences file used for list
        // position. commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        SharedPreferences.Editor edit = null;
        if (prefs != null) {
            edit = prefs.edit();
        }

        if (edit != null) {
            edit.putString("PLAYLIST_MODE", playlistMode.name());
            edit.commit();
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }

    /**
     * The mode is stored by name under REPEAT_MODE. The repeat indicator in onClick reads that key
     * back with RepeatMode.valueOf, so the stored value has to stay a constant name.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        SharedPreferences.Editor edit = null;
        if (prefs != null) {
            edit = prefs.edit();
        }

        if (edit != null) {
            edit.putString("REPEAT_MODE", mode.name());
            edit.commit();
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }

    /**
     * Pause is shown and play hidden only when playing is true and the service holds this
     * playlist; every other case shows play. A button missing from the layout is looked up again
     * on each call and skipped while absent.
     */
    void updatePlayButtons(boolean playing) {
        boolean stopping = false;
        if (playing && isPlayingPlaylist()) {
            stopping = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (stopping) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (stopping) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A null argument is never different. A non-null one differs when lastHtml is null or holds
     * another string.
     */
    boolean isDifferentFromLast(String html) {
        boolean different = false;
        if (html != null) {
            if (!html.equals(lastHtml)) {
                different = true;
            }
        }

        return different;
    }

    /**
     * Sets the current track before reading the adapter. The adapter must already be installed, or
     * the lookup throws. The service receives this playlist and a play intent carrying
     * TRACK_INDEX, with resume-if-paused turned off.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentTrack(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                AudioService service = audioService;

                service.setPlaylist(playlist);
                audioService.refresh();
                audioService.setResumeIfPaused(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
                this.startService(intent);
                // refreshPlaybackUi sets the title only while this view is uncached, so clearing
                // it makes the title show the service's text again.
                trackTitleView = null;
                // When not yet bound, the play intent is also used to bind. When already bound,
                // the UI refreshes at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    this.refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of one still on screen instead of
     * queueing another.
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

    void setTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }

    }

    /**
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
     * so callers may pass only these three.
     */
    private String getSoundTypeName(int soundType) {
        String result;
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return result;
    }

    /**
     * statusText is stored even when no title view exists, so receivers and the saved state still
     * see the latest title.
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
     * Builds a playlist shell without track arrays, using the screen's mode and repeat OFF, and
     * publishes it as the manager's current playlist. The manager is then asked to fill it from
     * the four resource arrays and to save it to the JSON file; progress shows until its broadcast
     * arrives. If the builder yields null, a toast appears and the list is bound to the existing
     * playlist.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio76209_PlaylistManager.class);
        Playlist winner = (new PlaylistBuilder(this)).setPath("Radio76209/radio_playlist_403249_260045_76209")
                .setLoadMode(LoadMode.AUTOMATIC).setMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName()).build();
        if (winner != null) {
            Radio76209_PlaylistManager.setCurrentPlaylist(winner);
            serviceIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio76209_track_files);
            serviceIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio76209_track_titles);
            serviceIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio76209_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio76209_track_types);
            serviceIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                    "Radio76209_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(serviceIntent);
            this.showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListView(getListView());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play pushes this playlist to the service first, then starts the playlist's
                // current track with player type 3, the same type onStart binds with. Without a
                // playlist, index 0 is sent.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentTrack();
                    }
                    startIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", trackIndex);
                    startIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                    this.startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, it moves tracks itself. Otherwise only the
                // local playlist moves and the list redraws, without starting playback.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    this.startService(prevIntent);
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
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(nextIntent);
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
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL; SEQUENTIAL switches to
                // SHUFFLE.
                PlaylistMode mode = this.getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, based on the stored
                // value, with OFF as the default when nothing is stored.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                        MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids carry the list position and group ids the action; playlistOffset turns the
        // position into a playlist index. An id of -1 and any unknown group go to the superclass.
        // Every listed group counts as handled, even when its guard skips the action.
        boolean handled;

        int pos = item.getItemId();
        if (pos != -1) {
            pos += playlistOffset;
            int groupId = item.getGroupId();
            Intent intent;
            switch (groupId) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setSoundFromItem(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setSoundFromItem(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setSoundFromItem(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // The share text is describeItem's result, or the app name inside listening_to
                    // when the item yields nothing.
                    if (this.canShare) {
                        intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(pos);
                            if (item2 != null) {
                                String desc = this.describeItem(item2);
                                if (desc.length() == 0) {
                                    desc = this.getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, this.themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and shows dialog 3, whose onPrepareDialog starts the metadata
                // fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem item3 = playlist.getItem(pos);
                        if (item3 != null) {
                            boolean isNetworkStream = item3.getTrackType().isLiveStream();
                            trackInfoItem = item3;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in autoplay. Live streams and non-downloadable
                // items are skipped. Without a bound cache service, the request goes by intent
                // instead.
                case 11:
                    if (playlist != null) {
                        AudioItem item4 = playlist.getItem(pos);
                        if (item4 != null) {
                            if (item4.isDownloadable()) {
                                if (!item4.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item4.getUrl(), false, true);
                                    } else {
                                        intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item4.getUrl());
                                        intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                                        this.startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item5 = playlist.getItem(pos);
                        if (item5 != null) {
                            if (item5.isDownloadable()) {
                                if (!item5.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item5.getUrl(), false, false);
                                    } else {
                                        intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item5.getUrl());
                                        intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                                        this.startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item6 = playlist.getItem(pos);
                        if (item6 != null) {
                            audioCacheService.cancelDownload(item6.getUrl());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(pos);
                    break;
                case 15:
                    this.playTrack(pos);
                    break;
                // Pause and stop act only when the service holds this playlist and pos is its
                // current track.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(pos)) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(pos)) {
                        audioService.refresh();
                        audioService.setResumeIfPaused(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                // Writes 0 as the resume position under the track's key. For the service's current
                // track, the in-memory resume position is cleared as well. Without a cache
                // service, only that current-track case counts as deleted and redraws the list.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean deletedResumePosition;
                        if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(pos)) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            audioService.clearResumePosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackKey(pos), 0);
                            }
                            deletedResumePosition = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getTrackKey(pos), 0);
                            deletedResumePosition = true;
                        } else {
                            deletedResumePosition = false;
                        }

                        if (deletedResumePosition) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy directly, or through a DELETE intent when the cache
                // service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem item7 = playlist.getItem(pos);
                        if (item7 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item7.getUrl());
                            } else {
                                intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item7.getUrl());
                                this.startService(intent);
                            }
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
    public void onCreate(Bundle savedInstanceState) {
        View contentView;
        Bundle inState = savedInstanceState;
        boolean needTrackInfo = false;
        super.onCreate(inState);
        this.setContentView(R.layout.audio_list);
        // The control bar is inflated into the music_controls stub from radio_controls. If
        // inflation returns null, the stub is hidden.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its layout.
            controlStub.setInflatedId(-1);
            contentView = controlStub.inflate();
            if (contentView != null) {
                TextView titleView = (TextView) contentView.findViewById(R.id.track_title);
                if (titleView != null) {
                    // Color.parseColor may reject the string. In that case the layout's text color
                    // stays.
                    try {
                        int trackTextColor = Color.parseColor("#bebebe");
                        titleView.setTextColor(trackTextColor);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            } else {
                controlStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeProvider.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = this.getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio76209_background_image);
        }

        contentView = this.findViewById(R.id.background_frosting);
        if (contentView != null) {
            // ARGB colour with alpha 0x7F, about half opaque.
            contentView.setBackgroundColor(0x7F333333);
        }

        // Reads back what onSaveInstanceState stored, so the keys must match. A saved
        // GettingTrackInfo item means a fetch was pending.
        if (inState != null) {
            showingTrackInfo = inState.getBoolean("ShowingTrackInfo");
            lastHtml = inState.getString("LastBad7Html");
            String line1 = "got mLastBad7Html: " + lastHtml;
            trackInfoItem = (AudioItem) inState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needTrackInfo = true;
            }
            trackInfoTitle = inState.getString("TrackInfoTitle");
            trackInfoAlbum = inState.getString("TrackInfoAlbum");
            trackInfoArtist = inState.getString("TrackInfoArtist");
            trackInfoYear = inState.getString("TrackInfoYear");
            trackInfoShoutcast = inState.getString("TrackInfoShoutcast");
            trackInfoDescription = inState.getString("TrackInfoDescription");
            trackInfoScrollY = inState.getInt("TrackInfoScrollY", 0);
            statusText = inState.getString("StatusText");
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }

            progressVisible = inState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = inState.getBoolean("NeedRefreshAction");
            playlistExpandable = inState.getBoolean("PlaylistIsExpandable");
        }

        needsRestore = inState == null;
        // When the manager is idle, an expandable playlist is loaded from the manager's file with
        // a 24-hour max age, or 0 when track info is open or pending. Otherwise the playlist is
        // built at once from the resource arrays and bound.
        if (!Radio76209_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio76209_track_types, R.array.Radio76209_track_files);
            if (playlistExpandable == true) {
                needRefreshAction = true;
                long maxAge = 86400000L;
                if (showingTrackInfo || needTrackInfo) {
                    maxAge = 0;
                }

                this.loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio76209/radio_playlist_403249_260045_76209")
                        .setTracks(this, R.array.Radio76209_track_files, R.array.Radio76209_track_titles,
                                R.array.Radio76209_track_descriptions, R.array.Radio76209_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC).setMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                bindListView(listView);
            }
        } else {
            // The manager is busy, so its broadcasts will deliver the playlist. Only a fresh start
            // recomputes the expandable flags, because restored state already holds them.
            if (inState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio76209_track_types, R.array.Radio76209_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio76209_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The cache service stays bound for the whole activity lifetime and is unbound in
        // onDestroy.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ServiceHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item ids use info.position without the offset, because onContextItemSelected adds
        // playlistOffset itself. The track info entry appears only for a non-null item. The
        // ringtone entry needs both its flag and telephony.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int i = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem item = playlist.getItem(i);
            if (item == null) {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            } else {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog aboutDialog;
        ProgressDialog progressDialog;
        Dialog d = null;
        // Dialog ids: 0 is the about dialog, 2 is the track info view (kept in trackInfoView for
        // onPrepareDialog), and 3 is the indeterminate progress shown while metadata loads. Other
        // ids go to the superclass.
        switch (id) {
            case 0:
                d = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                aboutDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener(this)).create();
                d = aboutDialog;
                break;
            case 3:
                progressDialog = new ProgressDialog(this);
                d = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action gets a fresh share intent each time the menu is created.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set. A progress request made
        // before the item existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the cache service bound in onCreate, cancels any metadata task, stops the
        // repeating updater and drops the background image drawables.
        LifecycleHelper.onDestroy(this);
        unbindService(cacheConnection);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        if (textUpdater != null) {
            textUpdater.stop();
        }
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A negative index after adding the offset is ignored; the superclass still sees the
        // click.
        int p = position + playlistOffset;
        if (p >= 0) {
            playTrack(p);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that leave handled false pass the item on to ActionBarHelper and then the
        // superclass. The shuffle items do so even after changing the mode.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(stopIntent);
                }
                break;
            case R.id.refresh:
                // The list position is saved before the expansion replaces the playlist, so
                // bindListView can reapply it.
                this.savePlaybackPosition();
                this.expandPlaylist();
                break;
            case R.id.share:
                this.startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }

        return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position and player state each time the screen is left.
        this.savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        // Dialog 2 fills each section from the trackInfo fields and hides the heading, divider
        // line and text when a value is empty. Dialog 3 starts the metadata fetch for
        // trackInfoItem.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View styledLine = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                styledLine = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                styledLine = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                styledLine = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                styledLine = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (styledLine != null) {
                        styledLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item2 = trackInfoItem;
            if (item2 != null) {
                // A live stream is queried only when its URL differs from lastHtml. The same URL
                // gets the empty result at once, which setTrackInfo treats as no stream data.
                if (item2.getTrackType().isLiveStream()) {
                    if (isDifferentFromLast(item2.getUrl())) {
                        trackInfoItem = item2;
                        RemoteCallback callback = new RemoteCallback(this, item2);
                        MetadataTask2 task = new MetadataTask2(callback);
                        infoTask = task;
                        task.execute(new String[]{item2.getUrl()});
                    } else {
                        applyMetadata(item2, LoadResult.empty());
                    }
                } else {
                    // A local file is read by MetadataTask from its URL. A bundled asset is opened
                    // as a file descriptor and read by AssetLoadTask.
                    trackInfoItem = item2;
                    FileCallback callback = new FileCallback(this, item2);
                    if (!item2.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[]{item2.getUrl()});
                    } else {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        infoTask = assetTask;
                        try {
                            String fileUri = item2.getUrl();
                            // A null playlist counts as no folder. With audio folder "audio" and
                            // URI "a.mp3", the asset path is "audio/a.mp3".
                            String audioFolder = playlist != null ? playlist.getAudioFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileUri = audioFolder + "/" + fileUri;
                            }
                            AssetFileDescriptor assetFd = getAssets().openFd(fileUri);
                            assetTask.execute(new AssetFileDescriptor[]{assetFd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new IoErrorRunnable(this, item2));
                            }
                        }

                    }
                }
            } else if (handler != null) {
                // With no item to describe, NoItemRunnable is posted instead.
                handler.post(new NoItemRunnable(this));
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
        // Only an expandable playlist is checked. An EXPANDED status repeats the expansion, a
        // SAVED one reloads the file with a 24-hour max age, and any other status does nothing.
        if (playlistExpandable == true) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus =
                    Radio76209_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, where the list applies it and drops it.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and reset to false in onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate and onRestoreInstanceState. The dialog scroll offset
        // is written only while the track info dialog is showing; otherwise the key is left out
        // and onCreate falls back to 0.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service unless a binding exists or is under way, then registers the
        // three receivers. Each receiver is created only while its field is null, so repeated
        // starts do not register twice. refreshPlaybackUi runs last.
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 3 matches the value the play button sends.
            intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio76209$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio76209$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio76209$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, then
        // undoes what onStart did. The cached title view and seek bar are dropped so they are
        // looked up again on the next start.
        super.onStop();
        if (playlistExpandable && !Radio76209_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    final PlaylistMode getPlaylistMode() {
        // The mode comes from the playlist, then the service, else sequential
        PlaylistMode mode = null;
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

    private void savePlaybackPosition() {
        // Saves the first visible row and its pixel offset, which bindListView reapplies with
        // setSelectionFromTop, plus the playlist's player state and current track. Example: row 5
        // scrolled 12 px above the top stores listIndex 5 and listTop -12.
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int listTop = 0;
        if (topView != null) {
            listTop = topView.getTop();
        }

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentTrack());
                }
                edit.commit();
            }
        }

    }

    final void savePlaylist() {
        // The playlist is published as the manager's current playlist before the SAVE intent is
        // sent.
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.action.SAVE", null, this,
                Radio76209_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76209_playlist.json");
        Radio76209_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    private void showProgress() {
        // Before the refresh item exists, the request is remembered in progressVisible for
        // onCreateOptionsMenu. Once it exists, the spinner replaces the item and the flag is
        // cleared.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        // Also cancels a progress request that is still pending.
        progressVisible = false;
    }

    final void refreshPlaybackUi() {
        // Acts only when the service plays this playlist. The title is set only while the title
        // view is uncached, which holds after playTrack or onStop clears it. A position of -1
        // shows 0:00, and while playing, positionUpdater is posted to run one second later.
        if (audioService != null) {
            boolean playlistIdentified = isPlayingPlaylist();
            if (playlistIdentified) {
                if (audioService.hasTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setTimeText(TimeFormat.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }

                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(positionUpdater, 1000L);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayButtons(audioService.isPlaying());
            }
        }

    }

}
