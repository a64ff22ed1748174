/*
 * A list activity that shows a radio playlist and controls an audio service bound to it. Button
 * clicks, list clicks and context-menu choices become intents started on the service, and the
 * service reports back through broadcasts handled by the receiver classes. The playlist is built
 * from resource arrays, or, when it is expandable, loaded or expanded by the playlist manager
 * service, whose broadcast replaces the playlist field. Shuffle and repeat are stored in shared
 * preferences and pushed to both the local playlist and the service's. onStart binds and registers
 * the receivers, and onStop unbinds, unregisters and saves.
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

public class Radio76212 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * One instance shared by every activity instance. onCreate uses it to resolve the action bar
     * theme resource.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio76212$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStateUpdater loadTask;
    /**
     * The content view of the track-info dialog (id 2), inflated in onCreateDialog.
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog. It survives recreation in the instance
     * bundle, and onCreate reads 0 when the bundle lacks it.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track-info dialog. A null or empty one hides its heading, divider and text in
     * onPrepareDialog, and every one is saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose track info is being fetched for the progress dialog (id 3). It is set before
     * showDialog(3), cleared when a result is posted or the activity is destroyed, and saved in
     * the bundle while non-null.
     */
    AudioItem pendingTrack;
    /**
     * The running metadata or asset load task for track info. It is cleared when its result is
     * posted and cancelled in onDestroy.
     */
    Cancellable infoTask;
    /**
     * The URL that isNewHtml compares against. A stream URL equal to it skips the metadata fetch.
     * It is saved and restored under the LastBad7Html key.
     */
    volatile String lastHtml;
    /**
     * Whether the playlist is built by the manager service rather than straight from the resource
     * arrays. It gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only when onCreate ran without saved state. refreshList then decides once whether to
     * start track 0 and clears the flag.
     */
    boolean firstLoad;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state saved in onSaveInstanceState, then applied once in onResume and cleared.
     */
    private Parcelable listState;
    /**
     * The refresh item of the options menu. It stays null until onCreateOptionsMenu runs, or when
     * no refresh item is needed.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner later.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item. It is true for expandable playlists.
     */
    private boolean needRefresh;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes, both when the context menu is built and
     * when a list row or context item is picked.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore playlistTask;
    SeekBar seekBar;
    TextView timeView;
    private TextView titleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text passed to setTrackTitle. The audio receiver compares it with the no_track
     * string, and it is saved in the bundle.
     */
    String statusText;
    AudioService audioService;
    private Radio76212$AudioServiceReceiver audioReceiver;
    boolean bound;
    AudioCacheService cacheService;
    private Radio76212$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme is not resolved yet. onCreate then fetches it from ActionBarHelper.
     */
    int themeId = -1;
    private PlaybackMode sourceType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * onStart binds only when connected and binding are both false. onStop unbinds if either is
     * set and resets both, so the next onStart binds again.
     */
    boolean connected = false;
    private boolean binding = false;
    /**
     * Starting feature switches. The ringtone, notification-sound and alarm context items are off
     * and the share item is on. The share action provider in the options menu is off, so that item
     * is removed.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean pendingDialog = false;
    /**
     * Created with the constructing thread's looper. Metadata results and error runnables are
     * posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * The display rotation recorded at the end of onCreate. It stays -1 if there is no default
     * display.
     */
    private int rotation = -1;
    private ServiceConnection audioConnection = new Radio76212AudioConnection(this);
    private ServiceConnection cacheConnection = new Radio76212CacheConnection(this);
    /**
     * Repeats a blink runnable. The audio receiver starts it for Paused and stops it for the other
     * states, and onDestroy stops it.
     */
    RepeatingTask progressIndicator = new RepeatingTask(new Radio76212BlinkRunnable(this));
    /**
     * Posted on timeView one second later by updateNowPlaying while the service is playing, and
     * removed from timeView in onDestroy.
     */
    Runnable timeUpdater = new Radio76212ProgressUpdater(this);

    /**
     * Builds the share text for one item. Title "Song" with album "A", year "1999" and artist "B"
     * gives "Song (A, 1999, B)". With only an artist it gives "Song (B)", and with none of the
     * three just "Song". When the title is empty the URI alone is used, and the share-URI suffix
     * is not appended in that case. A non-empty result is wrapped in the listening_to format
     * string, and an empty result is returned as it is.
     */
    private String buildNowPlayingText(AudioItem item) {
        // A null item leaves the text empty, so the method returns an empty string and the caller
        // picks its own fallback.
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String albumName = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();
                // Each part counts only when it is non-null and non-empty. A blank album is
                // skipped exactly like a missing one.
                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasAlbum || hasYear || hasArtist) {
                    StringBuilder title = new StringBuilder(text + " (");
                    // The album leads, and the year and artist follow it, each after a comma. With
                    // no album the year leads, and with neither the artist stands alone.
                    if (hasAlbum) {
                        title.append(albumName);
                        if (hasYear) title.append(", " + year);
                        if (hasArtist) title.append(", " + artist);
                    } else {
                        if (hasYear) {
                            title.append(year);
                            if (hasArtist) title.append(", " + artist);
                        } else {
                            if (hasArtist) title.append(artist);
                        }
                    }
                    title.append(")");
                    text = title.toString();
                }
                // The URL goes after the parenthesised part, separated by one space, only for
                // items that ask to be shared with their URI.
                if (item.shareWithUri()) {
                    if (text.length() > 0) text += " ";
                    text += item.getUrl();
                }
            } else {
                // With no title the URL becomes the whole text, and a missing URL leaves it empty.
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    text =  item.getUrl();
                } else {
                    text = "";
                }
            }
        }
        // listening_to takes the text as its one format argument. Empty text stays empty so
        // callers can substitute the app name.
        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    private void setRingtone(int position, int ringtoneType) {
        // The checks run in this order: storage mounted, a playlist, a valid item, not a live
        // stream, and telephony for the ringtone type. Each failure shows a long toast. If all
        // pass, SetRingtoneService receives the item, the playlist's audio folder and the type,
        // and its result comes back to the ringtone receiver.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // isValidIndex guards getItem, so an out-of-range position ends in the
                // could-not-get-item toast.
                AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
                if (item != null) {
                    if (item.getTrackType().isStream()) {
                        // getTypeLabel names the requested type in the message, so the type must
                        // be one of the three RingtoneManager constants.
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the playlist manager to load the saved JSON file, passing maxAgeMillis as the
        // limit. onCreate passes 0 when track info was showing and 86400000 otherwise, which is 24
        // hours. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.action.LOAD", null, this,
                Radio76212_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76212_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    void refreshList(ListView view) {
        // Does nothing for a null view. Otherwise it creates the adapter on first use or swaps the
        // current playlist into the existing one.
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76212));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position that savePosition stored. Both values default to 0,
            // which puts the first row at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(position, top);
            }

            // Runs only on a fresh start, once both the playlist and the service exist. Track 0
            // starts when the service is idle, or when it is paused on a different playlist.
            // firstLoad is then cleared, so later refreshes never auto-play.
            if (firstLoad && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSame(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }

                firstLoad = false;
            }
        }
    }

    void postTrackMetadata(AudioItem item, LoadResult result) {
        // Clears the pending fetch before posting, so a save that follows no longer records the
        // request. The runnable then runs on the handler's thread with the item and its result.
        infoTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Radio76212PlayRunnable(this, item, result));
        }
    }

    /** Fills the track info fields from the stream's metadata. */
    static void setStreamTrackInfo(Radio76212 radio, AudioItem item, LoadResult result) {
        // LoadResult.empty() is compared by reference, so the shared empty result takes the
        // plain-title branch just as null does.
        if (result != null && result != LoadResult.empty()) {
            String separator = System.getProperty("line.separator");

            // A non-empty song title goes two line separators below the station title.
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online when getStreamStatus is non-zero, otherwise offline, then
            // current and unique listeners, peak listeners, maximum listeners and bitrate, each
            // from its format string.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()),
                            Integer.valueOf(result.getUniqueListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners())))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream results have no artist, album or year, so these are blanked and onPrepareDialog
        // hides their sections. The description always comes from the item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Sets the mode on the activity's playlist and, separately, on the service's playlist, so
        // both agree even when they are different objects.
        if (playlist != null) {
            playlist.setMode(mode);
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);

        if (servicePlaylist != null) {
            servicePlaylist.setMode(mode);
        }

        // Stored under PLAYLIST_MODE, where getPlaybackMode and the shuffle toggle in onClick read
        // it. commit writes the value before the method returns.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // The menu paths pass null and show no toast. Only the indicator taps in onClick pass a
        // message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode goes to the service directly as well as to the local playlist. The stored
        // REPEAT_MODE is what the repeat indicator in onClick cycles from.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);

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

    void updatePlayControls(boolean isPlaying) {
        // Pause shows only while playing and while the service holds this activity's playlist.
        // Otherwise play shows, and the two buttons are always opposite in visibility.
        boolean showPause = isPlaying && isPlaylistPlaying();

        // The buttons are looked up lazily when not yet cached, and a missing view leaves its
        // button untouched.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Whether the cache holds a downloaded file for the given URI. */
    static boolean isCachedFile(Radio76212 radio, String uri) {
        // A bound cache service is needed to map the URI to a path. A null or empty URI counts as
        // not cached.
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getPath(uri)).exists();
    }

    boolean isNewHtml(String url) { 
        // True only for a non-null URL different from lastHtml. A null URL is never new, so
        // onPrepareDialog posts an empty result for it.
        return (url != null && !url.equals(lastHtml)); 
    } 

    void playTrack(int index) {
        // Marks the track current, then hands the whole playlist to the service and starts its
        // play action with TRACK_INDEX. The item is read from the adapter at the same index, so
        // refreshList must have set the adapter already.
        if (playlist != null) {
            playlist.setCurrentTrack(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        // A null item or a service that is not bound yet means nothing is sent.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeIfPaused(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());

            serviceIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Dropping the cached title view makes updateNowPlaying set the title again from the
            // service.
            titleView = null;
            // With no connection yet, the same intent is also used to bind. Otherwise the
            // now-playing display is refreshed right away.
            if (!connected) {
                binding = true;
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /** Hands a newly loaded playlist to the audio service, keeping its current track where possible. */
    static void syncServicePlaylist(Radio76212 radio, Playlist newPlaylist) {
        // Works only with a bound service and a non-null new playlist. With no service playlist,
        // the new one is simply installed and refreshed.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.debugDump();
                // If the service already holds this activity's playlist object, the track search
                // is skipped and the new playlist keeps its own current track.
                if (!servicePlaylist.isIdentical(radio.playlist)) {
                    // If the service holds a playlist whose contents differ from the new one, it
                    // is left in place and nothing is installed.
                    if (!servicePlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentTrack();

                    // The service playlist's own index is trusted only if it points at the item
                    // the service is actually playing. Otherwise that item is searched for in the
                    // new playlist, first as an item and then by URL. Example: an index of -1 with
                    // the playing item found at 3 in the new playlist gives 3.
                    if (currentIndex == -1
                            || !AudioItem.isSameTrack(servicePlaylist.getItem(currentIndex),
                                    radio.audioService.getCurrentItem())) {
                        AudioItem currentTrack = radio.audioService.getCurrentItem();

                        if (currentTrack != null) {
                            currentIndex = newPlaylist.indexOfItem(currentTrack);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentTrack.getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // A result of -1, or any index outside the new playlist, leaves the new
                    // playlist's current track unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) newPlaylist.setCurrentTrack(currentIndex);
                }
                // The service's playback state is carried over to the new playlist before it is
                // installed.
                newPlaylist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    private void showToast(String message) {
        // One Toast is reused, so quick repeated mode changes replace its text. A null or empty
        // message shows nothing.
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

    void setTimeText(String timeText) {
        // The time_current view is looked up lazily, and the call does nothing when the layout has
        // no such view.
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(timeText);
        }
    }

    private String getTypeLabel(int ringtoneType) {
        String label;

        // Only the three RingtoneManager types are accepted. Any other value throws
        // IllegalArgumentException.
        switch(ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    final void setTrackTitle(String text) {
        // statusText is updated even when no title view exists, so the saved bundle and the
        // receivers' no_track checks still see the latest text.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }
    
    @Override 
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
    }

    @Override 
    public void onBackPressed() {
        // LifecycleHelper is notified before the default back handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed(); 
    }

    /**
     * Handle clicks on view controls.
     *
     * @param view what was clicked
     */

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    // Play sends the playlist's current track index, or 0 with no playlist,
                    // together with PLAYER_TYPE 3, the same value onStart binds with. The service
                    // first receives and refreshes this playlist.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                                audioService.getClass());

                        serviceIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX",
                                (playlist != null ? playlist.getCurrentTrack() : 0));
                        serviceIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
                    }
                    break;
                case R.id.pause:
                    // Pause and stop need a bound service, and do nothing without one.
                    if (audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());

                        startService(serviceIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());

                        startService(serviceIntent);
                    }
                    break;
                case R.id.prev:
                    // While the service holds this playlist, previous goes to the service.
                    // Otherwise the local cursor moves back and the list redraws to show the new
                    // current row.
                    if (isPlaylistPlaying()) {
                        Intent serviceIntent = new Intent(audioService.getPrevAction(), null, this,
                                audioService.getClass());

                        startService(serviceIntent);
                    } else if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    // Next works the same way, moving the local cursor with a MANUAL reason when
                    // the service holds another playlist.
                    if (isPlaylistPlaying()) {
                        Intent serviceIntent = new Intent(audioService.getNextAction(), null, this,
                                audioService.getClass());

                        startService(serviceIntent);
                    } else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Switches between SHUFFLE and SEQUENTIAL, starting from the stored or derived
                    // mode, and shows a toast with the new state.
                    if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
                    // value, which defaults to OFF. A stored name that is not a RepeatMode
                    // constant makes valueOf throw.
                    RepeatMode nextRepeat = RepeatMode.valueOf(getSharedPreferences(
                            "com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));

                    switch(nextRepeat) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Context items carry the list position as their item id and the action as their group id, and
     * the playlist index is the id plus listOffset. An item id of -1 and any unknown group go to
     * the superclass.
     */
    @Override 
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled;
        int contextId = item.getItemId();

        if (contextId != -1) {
            handled = true;

            int index = contextId + listOffset;

            switch (item.getGroupId()) {
                case 1:
                    // Each sound-type group checks its feature switch again, and setRingtone does
                    // the remaining validation.
                    if (ringtoneEnabled) setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationEnabled) setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled) setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Share builds text from the chosen item. When that text is empty, it falls
                    // back to listening to the app name. A missing playlist or item shows a toast
                    // instead of starting the send activity.
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);

                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);

                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    break;
                case 6:
                    // Track info stores the item and opens the progress dialog (id 3), whose
                    // onPrepareDialog starts the fetch for pendingTrack.
                    if (playlist != null) {
                        AudioItem itemToShow = playlist.getItem(index);

                        if (itemToShow != null) {
                            itemToShow.getTrackType().isStream();

                            pendingTrack = itemToShow;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Groups 11 and 12 download a downloadable item that is not a stream. They go
                    // to the bound cache service directly, or, without one, through a DOWNLOAD
                    // intent. They differ only in the last flag, which the intent path sends as
                    // AUTOPLAY, true for 11 and false for 12.
                    if (playlist != null) {
                        AudioItem toDownload = playlist.getItem(index);

                        if (toDownload != null && toDownload.isDownloadable()
                                && !toDownload.getTrackType().isStream()) {
                            if (cacheService != null) {
                                cacheService.download(toDownload.getUrl(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                cacheIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                        toDownload.getUrl());
                                cacheIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem toDownload = playlist.getItem(index);

                        if (toDownload != null && toDownload.isDownloadable()
                                && !toDownload.getTrackType().isStream()) {
                            if (cacheService != null) {
                                cacheService.download(toDownload.getUrl(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                cacheIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                        toDownload.getUrl());
                                cacheIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service, and does nothing without it.
                    if (playlist != null && cacheService != null) {
                        AudioItem toCancel = playlist.getItem(index);

                        if (toCancel != null) {
                            cacheService.cancelDownload(toCancel.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Groups 16 and 17 pause or stop only when the chosen row is the current track
                    // of a playlist the service also holds. The service stops resuming the paused
                    // track before each request.
                    if (audioService != null && playlist != null) {
                        boolean audioPlaying = playlist.isSame(audioService.getPlaylist())
                                                    && playlist.isCurrentTrack(index);

                        if (audioPlaying) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);

                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());

                            startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean audioPlaying = playlist.isSame(audioService.getPlaylist())
                                                    && playlist.isCurrentTrack(index);

                        if (audioPlaying) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);

                            Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());

                            startService(serviceIntent);
                        }
                    }
                    break;
                case 18:
                    // Resets the stored position for the track's key to 0. When the chosen track
                    // is the service's current one, the service's own resume point is cleared as
                    // well. Without a cache service, only that case counts as cleared, and the
                    // list redraws only when something was cleared.
                    if (audioService != null && playlist != null) {
                        boolean maybeStreamingSameUrl = playlist.isSame(audioService.getPlaylist())
                                                            && playlist.isCurrentTrack(index);
                        boolean cleared = false;

                        if (maybeStreamingSameUrl) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            audioService.clearResumePosition();

                            if (cacheService != null) {
                                cacheService.putInt(playlist.getTrackKey(index), 0);
                            }
                            cleared = true;
                        } else if (cacheService != null) {
                            cacheService.putInt(playlist.getTrackKey(index), 0);
                            cleared = true;
                        }
                        if (cleared) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file, directly through the bound cache service or through
                    // a DELETE intent when it is not bound.
                    if (playlist != null) {
                        AudioItem toDelete = playlist.getItem(index);

                        if (toDelete != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(toDelete.getUrl());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);

                                cacheIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                        toDelete.getUrl());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /** Sets up the views, the action bar and the playlist. */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.audio_list); 
        
        // Inflates the radio control bar into the stub. setInflatedId(-1) passes View.NO_ID, so
        // the inflated layout keeps its own root id.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);

        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(-1);
            
            View inflated = controls.inflate();

            // If inflation gives no view, the stub is hidden and the title colour is not applied.
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView txtCurTrackTitle = (TextView)inflated.findViewById(R.id.track_title);

                if (txtCurTrackTitle != null) {
                    // parseColor throws IllegalArgumentException for a malformed string, and in
                    // that case the title keeps its default colour.
                    try {
                        int textcolor = Color.parseColor("#bebebe");

                        txtCurTrackTitle.setTextColor(textcolor);
                    } catch (final IllegalArgumentException ignore) {}
                }
            }
        }

        // These lookups run after the stub is inflated, so they can find the control buttons. Each
        // button found gets this activity as its click listener.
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

        // The theme id is resolved only once, while it is still -1.
        if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio76212_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(0x7F333333);

        boolean haveTrackInfo = false;

        // Restores the track-info dialog state, the status line and the refresh flags written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            boolean track_info;

            track_info = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = track_info;
            lastHtml = savedInstanceState.getString("LastBad7Html");

            String htmlGot = "got mLastBad7Html: " + lastHtml;

            pendingTrack = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the dialog was showing or a fetch was pending. Either case makes the
            // playlist load below use a maximum age of 0.
            haveTrackInfo = track_info || (pendingTrack != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            refreshInProgress = savedInstanceState
                                    .getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

            boolean canExpand = savedInstanceState.getBoolean("PlaylistIsExpandable");

            playlistExpandable = canExpand;
        }
        // Only a fresh start sets firstLoad, so refreshList auto-plays at most once per fresh
        // start.
        firstLoad = savedInstanceState == null;
        // If the manager is idle, an expandable playlist is loaded from its saved file and gets
        // the refresh item. A fixed playlist is built from the resource arrays and shown at once.
        // Example: no saved state and no pending track info gives loadPlaylist(86400000).
        if (!Radio76212_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .isExpandable(this, R.array.Radio76212_track_types, R.array.Radio76212_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                loadPlaylist((showingTrackInfo || haveTrackInfo) ? 0 : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this)
                                    .setPath("Radio76212/radio_playlist_403249_260045_76212")
                                    .setTracks(
                                            this,
                                            R.array.Radio76212_track_files,
                                            R.array.Radio76212_track_titles,
                                            R.array.Radio76212_track_descriptions,
                                            R.array.Radio76212_track_types)
                                    .setLoadMode(LoadMode.AUTOMATIC).setMode(getPlaybackMode())
                                    .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, its broadcast will deliver the playlist. Only a fresh
            // start works out expandability again, because otherwise it was restored from the
            // bundle.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio76212_track_types, R.array.Radio76212_track_files);
            }
            // An expansion in progress shows the spinner, or records the request until the menu
            // exists.
            if (Radio76212_PlaylistManager.isExpanding(this)) showRefreshSpinner();
        }

        // The hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ServiceHelper.init(this);
        
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            // The display rotation is recorded when a default display exists.
            rotation = display.getRotation();
        }
 
    }
 
    /** Called to prepare the contextual long-press menu for a selected item */

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast requires the menu to come from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // The item id is the list position, and onContextItemSelected adds listOffset to it again
        // to get the same index.
        int realPosition = info.position + listOffset;

        // A row outside the playlist gets no menu items at all.
        if (playlist != null && playlist.isValidIndex(realPosition)) {
            AudioItem item = playlist.getItem(realPosition);

            // The track-info entry is offered only when the row has an item. Otherwise the menu
            // gets the generic title.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires telephony, matching the check setRingtone makes
            // before it starts the service.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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
     * Create the indicated dialog.
     * 
     * @param id indicates which dialog to create
     * @return a new Dialog
     */

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        switch (id) {
            // 0 is the about dialog from AboutDialogFactory.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // 2 is the track-info dialog. Its inflated view is kept in trackInfoView so that
                // onPrepareDialog can fill it and onSaveInstanceState can read its scroll.
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
                    .setOnCancelListener(new ResetLoadingOnCancel(this)).create();
                break;
            case 3:
                // 3 is an indeterminate progress dialog shown while track info is fetched.
                // Cancelling it runs CancelTaskOnCancel with this activity.
                ProgressDialog progress = new ProgressDialog(this);

                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Populate the main options menu.
     *
     * @param menu space to store menu items
     * @return whether the menu should be displayed.
     */

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets its intent once, when the menu is built, from the text that
        // createShareIntent produces.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider
                    provider = (ShareActionProvider)item.getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default items are inflated after the radio items, into the same menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when needRefresh is set. A spinner requested before the menu
        // existed is shown now.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override 
    protected void onDestroy() { 
        // LifecycleHelper is told before the superclass teardown.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // An unfinished track-info fetch is cancelled so it cannot post into a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        this.audioService = null;
        if (progressIndicator != null) {
            progressIndicator.stop();
        }
        if (timeView != null) {
            // timeUpdater was posted on timeView, so it has to be removed from there.
            timeView.removeCallbacks(timeUpdater);
        }
        if (backgroundImage != null) {
            // Dropping both drawables and the view reference releases the background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        } 
    }

    /**
     * Handle clicks in the list
     * 
     * @param list contains the clicked list item
     * @param item the item that was clicked
     * @param position where the item is in the list
     * @param id the ID of the item
     */

    @Override
    protected void onListItemClick(final ListView list, final View item,
            final int position, final long id) { 
        // The row position plus listOffset gives the playlist index, and negative indexes start
        // nothing.
        int index = position + listOffset;

        if (index >= 0) playTrack(index);
        super.onListItemClick(list, item, position, id); 
    }
    
    /**
     * Handle selections from the options menu
     *
     * @param item the currently selected item
     * @return true if the selection is handled
     */

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handled stays false for the shuffle items, and for the repeat items when there is no
        // playlist. Those items then fall through to ActionBarHelper and the superclass.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());

                    startService(serviceIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList can restore it when
                // PLAYLIST_EXPANDED arrives.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();

                startActivity(intent);
                handled = true;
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
                    handled = true;
                }

                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = this.audioService;
                }

                // The no_current_track toast is shown for this item in every case.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Short-circuit evaluation means ActionBarHelper sees only unhandled items, and the
        // superclass sees only what ActionBarHelper did not handle.
        return handled || ActionBarHelper.onOptionsItemSelected(this, item)
                || super.onOptionsItemSelected(item);
    }

    /** Called when the task goes into the background */

    @Override 
    protected void onPause() { 
        LifecycleHelper.onPause(this);

        super.onPause();
        // Saves the scroll position, the player state and the current track, then resets
        // retainingConfig, which onRetainNonConfigurationInstance sets again when a configuration
        // change follows.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled again on every show. Each section with non-empty text shows its
        // heading, divider and text, and an empty section hides all three.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (tv != null) {
                    // An empty or missing title shows the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
                View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistTitle != null) artistTitle.setVisibility(View.VISIBLE);
                    if (artistDivider != null) artistDivider.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistTitle != null) artistTitle.setVisibility(View.GONE);
                    if (artistDivider != null) artistDivider.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumTitle = trackInfoView.findViewById(R.id.album_heading);
                View albumDivider = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumTitle != null) albumTitle.setVisibility(View.VISIBLE);
                    if (albumDivider != null) albumDivider.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumTitle != null) albumTitle.setVisibility(View.GONE);
                    if (albumDivider != null) albumDivider.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearTitle = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearTitle != null) yearTitle.setVisibility(View.VISIBLE);
                    if (yearDivider != null) yearDivider.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearTitle != null) yearTitle.setVisibility(View.GONE);
                    if (yearDivider != null) yearDivider.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastTitle != null) shoutcastTitle.setVisibility(View.VISIBLE);
                    if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastTitle != null) shoutcastTitle.setVisibility(View.GONE);
                    if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
                View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionTitle != null) descriptionTitle.setVisibility(View.VISIBLE);
                    if (descriptionDivider != null) descriptionDivider.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll is restored in a posted runnable, so it runs after the text
                        // has been laid out.
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scroller != null) {
                            scroller.post(new ScrollToPosition(this, scroller));
                        }
                    }
                } else {
                    if (descriptionTitle != null) descriptionTitle.setVisibility(View.GONE);
                    if (descriptionDivider != null) descriptionDivider.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that matches the pending item: stream metadata for a new
            // stream URL, an asset load for packaged files, or metadata read from the URL
            // otherwise. Each task's listener is given the same item.
            AudioItem item = pendingTrack;

            if (item != null) {
                if (item.getTrackType().isStream()) {
                    String url = item.getUrl();

                    // A stream URL equal to lastHtml skips the fetch and posts an empty result,
                    // which fills in only the plain title.
                    if (isNewHtml(url)) {
                        pendingTrack = item;

                        Radio76212ResultListener listener = new Radio76212ResultListener(this, item);
                        MetadataTask2 task = new MetadataTask2(listener);

                        infoTask = task;
                        task.execute(new String[] { url });
                    } else {
                        postTrackMetadata(item, LoadResult.empty());
                    }
                } else {
                    pendingTrack = item;

                    Radio76212LoadListener listener = new Radio76212LoadListener(this, item);

                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(listener);

                        infoTask = task;
                        try {
                            String name = item.getUrl();
                            // Assets are opened inside the playlist's audio folder when one is
                            // set. Example: folder a with file b.mp3 opens a/b.mp3.
                            String folder = playlist != null ? playlist.getAudioFolder() : null;

                            if (folder != null && !"".equals(folder))
                                    name = folder + "/" + name;
                            task.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(name)
                            });
                        } catch (IOException ioex) {
                            // When the asset cannot be opened, the pending state is cleared and
                            // Radio76212ShowDetailsRunnable is posted for the item instead.
                            ioex.printStackTrace();
                            infoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Radio76212ShowDetailsRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataTask task = new MetadataTask(listener);

                        infoTask = task;
                        task.execute(new String[] { item.getUrl() });
                    }
                }
            } else {
                // With no pending item, ShowTrackInfoError is posted instead.
                if (handler != null) handler.post(new ShowTrackInfoError(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean prepared = super.onPrepareOptionsMenu(menu);

        return prepared;
    }
    
    @Override 
    protected void onRestart() { 
        super.onRestart();
        // Runs only for expandable playlists. An EXPANDED status runs the expansion again, a SAVED
        // status reloads the file with the 24-hour limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio76212_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        } 
    }

    /**
     * Called to restore the saved state of the task if applicable.
     *
     * @param savedInstanceState the saved state
     */

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list view once.
        listState = savedInstanceState.getParcelable("listState");
    }

    /** Called when the task is ready to interact with the user */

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
     * Get the object to be retained when the activity is destroyed for a
     * configuration change.
     *
     * @return the object to retain
     */

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change. onPause clears the
        // flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Called to save the state of the task.
     *
     * @param outState a container for the state
     */

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, besides being written to the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // A pending fetch is saved so that a recreated activity sees pendingTrack and loads with
        // maximum age 0.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // key is left out and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);

            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);

        // The requested playback mode from preferences is copied into sourceType on every start.
        PlaybackMode requested = PodcastPreferences.getPlaybackMode(this);

        sourceType = requested;

        // Binds once per start. binding blocks a second bind until onStop resets it.
        if (!connected && !binding) {
            binding = true;

            Intent manageIntent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this,
                    AudioService.class);

            manageIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(manageIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when absent. onStop unregisters and nulls
        // them, so screen updates arrive only between onStart and onStop.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio76212$AudioServiceReceiver(this);
            if (audioReceiver != null) registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");

            ringtoneFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio76212$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, ringtoneFilter);
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio76212$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) registerReceiver(playlistReceiver, playlistFilter);
        }

        // Refreshes the title, time and buttons from a service that is already connected. Without
        // one, nothing changes.
        updateNowPlaying();
    }
    
    /** Called when the task is no longer visible */

    @Override 
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio76212_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds an established or pending connection. Both flags are reset so onStart binds again.
        if (connected || binding) {
            unbindService(audioConnection);
            connected = false;
            binding = false;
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

        // The cached views are dropped, so setTrackTitle and the receiver look them up again after
        // a restart.
        titleView = null;
        seekBar = null;
        // The spinner is hidden while the activity is stopped. hideRefreshSpinner also clears the
        // pending request.
        hideRefreshSpinner();

        LifecycleHelper.onStop(this);
    }

    /**
     * Called when the user is about to go into the background because another
     * task is starting up.
     */

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = this.audioService;
    }

    final void expandPlaylist() {
        // Puts a playlist built without tracks into the manager's static slot, then starts EXPAND
        // with the resource array ids, the JSON file name and save-after-expanding. The result
        // arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and both hide the spinner shown
        // here.
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio76212_PlaylistManager.class);
        Playlist newList = new PlaylistBuilder(this)
                                .setPath("Radio76212/radio_playlist_403249_260045_76212")
                                .setLoadMode(LoadMode.AUTOMATIC).setMode(getPlaybackMode())
                                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
                                .build();

        if (newList != null) {
            Radio76212_PlaylistManager.setCurrentPlaylist(newList);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio76212_track_files);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio76212_track_titles);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio76212_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio76212_track_types);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                    "Radio76212_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else {
            // If the builder returns null, a toast is shown and the list is refreshed with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The stored PLAYLIST_MODE wins. Without it, the playlist's mode is used, then the service's,
     * then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
     */
    final PlaylistMode getPlaybackMode() {
        PlaylistMode mode = null;
        String storedMode = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);

        if (storedMode != null) mode = PlaylistMode.valueOf(storedMode);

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

    private void savePosition() {
        // Stores the first visible row and its top offset for refreshList. The offset is 0 when
        // the list has no child views. With a playlist, the player state and current track are
        // stored as well.
        int idx = getListView().getFirstVisiblePosition();
        View vw = getListView().getChildAt(0);
        int top = (vw == null) ? 0 : vw.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrack());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlaylistPlaying() {
        // Compares playlists by isSame, so this is true even while the service is paused or
        // stopped on this playlist.
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE counts
        // as none.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        // Uses the service's now-playing text, ignoring the no_track placeholder, and appends the
        // URL when the item allows it. With no service track, it uses the playlist's current item.
        // Empty text falls back to listening to the app name.
        String nowPlaying = "";

        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();

            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }

            AudioItem shoutItem = audioService.getCurrentItem();

            if (shoutItem != null && shoutItem.shareWithUri()) {
                if (nowPlaying.length() > 0) nowPlaying += " ";
                nowPlaying += shoutItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    private void showRefreshSpinner() {
        // When the refresh item does not exist yet, the request is kept in refreshInProgress until
        // onCreateOptionsMenu can act on it.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshSpinner() {
        // Clears any pending spinner request as well, even when there is no refresh item.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    final void updateNowPlaying() {
        // Does nothing unless the service holds this playlist. The title is set only when
        // titleView is not cached, which is why playTrack and onStop set it to null.
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();

                // A position of -1 shows 0:00. While the service is playing, timeUpdater is
                // scheduled on timeView one second later.
                if (seekPosition != -1) {
                    setTimeText(TimeFormat.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeView != null) timeView.postDelayed(timeUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            boolean playing = audioService.isPlaying();

            updatePlayControls(playing);
        }
    }

    final void savePlaylist() {
        // The playlist reaches the manager through the static setCurrentPlaylist slot, not through
        // the intent, so the slot must be set before the service is started.
        Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.action.SAVE", null, this,
                Radio76212_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76212_playlist.json");
        Radio76212_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
