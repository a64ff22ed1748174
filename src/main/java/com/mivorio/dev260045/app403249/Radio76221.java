/*
 * Radio station list screen that shows a playlist, built from resource arrays or loaded from a
 * saved file, and drives a bound audio service to play, pause, stop and step through it. onStart
 * binds the service and registers three receivers that feed service and playlist-manager
 * broadcasts back into this activity's package-visible fields and UI helpers; onStop unbinds,
 * unregisters and saves an expandable playlist. The playlist is shared with the service:
 * applyPlaylist and playTrack hand it over, and isPlayingPlaylist gates most UI updates on both
 * holding the same list. Context menu entries start ringtone, download and track-info work, with
 * metadata results returning through postMetadata and setTrackInfo. Shuffle and repeat modes and
 * the list scroll position persist in shared preferences.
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

public class Radio76221 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper only while it
     * is still -1.
     */
    int themeId = -1;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
     * so later resumes keep the live position.
     */
    private Parcelable listState;
    /**
     * Bound audio service, set from outside this class by the connection; null before binding and
     * after onDestroy, so every use checks it first.
     */
    AudioService audioService;
    /**
     * True only for a launch without saved state; updateListView uses it to auto-play the first
     * track and then clears it.
     */
    boolean initialSelection;
    /**
     * Added to each list position to form the playlist index; it is private and never assigned
     * here, so it stays 0 and index equals position.
     */
    private int listOffset;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    private ImageButton playButton, pauseButton, stopButton;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    private Toast toast = null;
    /**
     * Package-visible so the service connection can update it; while false, playTrack binds with
     * its play intent instead of refreshing the UI.
     */
    boolean serviceBound = false;
    /**
     * Marks a bind call made before the connection reports back, so onStart does not bind twice;
     * onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    private boolean retainingInstance;
    /**
     * Feature switches for the context menu and the options-menu share item; being private and
     * only read, ringtone, notification and alarm entries stay off and the share entry stays on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = false;
    boolean waiting = false;
    /**
     * Set while the track info dialog is up; onPrepareDialog fills the dialog only when it is
     * true, and onCreate passes a zero maximum age for the playlist load when it was saved as
     * true.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's scroll view, written to the bundle only while the dialog
     * is showing and restored in onCreate with 0 as default.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Text sections of the track info dialog; setTrackInfo fills them and onPrepareDialog hides
     * any section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Volatile so a write on one thread is seen by reads on another. onPrepareDialog compares a
     * live stream's URL with it and skips a new fetch on a match; it is saved and restored with
     * the instance state.
     */
    volatile String lastHtml;
    /**
     * Running metadata or asset task; postMetadata and the asset error path clear it, and
     * onDestroy cancels it.
     */
    Cancellable loadTask;
    /**
     * Item whose track info is being fetched; it is saved in the bundle so a recreated activity
     * sends a zero maximum age with its playlist load.
     */
    AudioItem pendingItem;
    Playlist playlist;
    CacheStore listTask;
    /**
     * Created with the activity, so it posts to the looper of the thread that constructs it, the
     * main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Looked up lazily through setTimeText and the service receiver; onStop clears seekBar so the
     * next use finds the view again.
     */
    TextView timeCurrent;
    SeekBar seekBar;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand; it
     * selects loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    private static boolean showDebug = true;
    private Radio76221$SetRingtoneReceiver ringtoneReceiver;
    private static ThemeHelper themeHelper = new ThemeHelper();

    private CacheSyncTask3 syncTask;

    private MenuItem refreshItem;
    /**
     * Records a progress request made before the options menu existed; onCreateOptionsMenu replays
     * it once refreshItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; saved in the bundle so a recreated activity
     * builds the same menu.
     */
    private boolean needRefreshAction;
    private Radio76221$AudioServiceReceiver audioServiceReceiver;
    private Radio76221$PlaylistManagerReceiver playlistManagerReceiver;

    AudioCacheService cacheService;
    boolean cacheServiceConnected;
    private int rotation = -1;

    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; the service receiver
     * compares it with the no-track text and it is saved in the bundle.
     */
    String statusText;

    private ServiceConnection audioConnection = new Radio76221AudioConnection(this);
    private ServiceConnection ringtoneConnection = new Radio76221CacheConnection(this);

    /**
     * Repeating task around ProgressTickRunnable; the service receiver starts it on Paused and
     * stops it on Stopped, Playing and Preparing.
     */
    RepeatingTask progressTimer = new RepeatingTask(new ProgressTickRunnable(this));

    /**
     * Posted on the time view with a one second delay by refreshPlaybackUi while the service is
     * playing.
     */
    Runnable positionUpdater = new Radio76221PositionUpdateRunnable(this);

    /**
     * Builds the "listening to" share text for one track. Example: title "Song", artist "A", no
     * album, year "1999" gives "Song (A, 1999)", followed by a space and the URI when the item
     * asks for it. With no title the bare URI is used, and if that is also empty the text is
     * empty. A null item also gives empty text, and empty text is returned without the template.
     */
    private String describeTrack(AudioItem item) {
        String desc = "";
        if (item != null) {
            desc = item.getTitle();
            if (desc != null && desc.length() > 0) {
                String a, r, g;

                a = item.getArtist();
                r = item.getAlbum();
                g = item.getYear();
                
                boolean hasA, hasR, hasG;
                hasA = a != null && a.length() > 0;
                hasR = r != null && r.length() > 0;
                hasG = g != null && g.length() > 0;
                // Present parts are comma joined inside one pair of parentheses; example: title
                // "Song" with only album "B" gives "Song (B)", and with no artist, album or year
                // the title stays bare.
                if (hasA || hasR || hasG) {
                    desc += " (";
                    if (hasA) {
                        desc += a;
                        if (hasR) {
                            desc += ", " + r;
                        }

                        if (hasG) {
                            desc += ", " + g;
                        }
                    } else if (hasR) {
                        desc += r;
                        if (hasG) {
                            desc += ", " + g;
                        }
                    } else if (hasG) {
                        desc += g;
                    }

                    desc += ")";
                }

                // The URL is appended after a space only when the item asks to be shared with its
                // URI.
                if (item.shareWithUri()) {
                    if (desc.length() > 0) desc += " ";
                    desc += item.getUrl();
                }
            } else {
                // No title. Use the URI
                desc = item.getUrl();
                // The URI is read again, but the result depends only on whether it is non-empty; a
                // null URI becomes empty text.
                if (desc != null && desc.length() > 0) {
                    desc = item.getUrl();
                } else {
                    desc = "";
                }
            }
        }

        // Only non-empty text is wrapped in the listening_to format, so callers can test for
        // length zero and choose their own fallback.
        return desc.length() > 0 ? getString(R.string.listening_to, desc) : desc;
    }

    /**
     * Asks SetRingtoneService to install the track at position as the given sound type, with
     * results coming back to SetRingtoneReceiver. Each refusal is a long toast: external storage
     * not mounted, no playlist, no valid item, a live stream, or a phone ringtone on a device
     * reporting no telephony. typeName throws for any type other than ringtone, notification or
     * alarm, which are the only types onContextItemSelected passes.
     */
    private void setAsRingtone(final int position, int ringtoneType) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        typeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // hasPhone counts a missing telephony service as a phone, so only a device
                        // reporting PHONE_TYPE_NONE is refused the ringtone type.
                        boolean cannotBeRingtone = !hasPhone();
                        if (cannotBeRingtone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            // The service gets the item, the playlist's audio folder and the type,
                            // so it can find the track's file relative to that folder.
                            intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getAudioFolder());
                            intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, typeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the playlist manager to load the saved playlist file, passing freshnessMillis as the
     * maximum accepted age of that file. The answer arrives at PlaylistManagerReceiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long freshnessMillis) {
        Intent svc = new Intent(
                "com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.action.LOAD",
                null, this, Radio76221_PlaylistManager.class);

        svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76221_playlist.json");
        svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", freshnessMillis);
        startService(svc);
    }

    /**
     * Binds the current playlist to the list, creating the adapter on first use and swapping its
     * playlist afterwards, then restores the scroll position saved by savePosition. On a launch
     * without saved state with the service bound, it plays track 0 when the service is idle, or
     * stopped on a different playlist. initialSelection is cleared once this check runs, so the
     * auto-play happens at most once per launch; if the service was not yet bound the check waits
     * for a later call.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76221));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }

            // Restore saved scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the first row at the top when no position was saved.
                int oldIndex = prefs.getInt("listIndex", 0);
                int oldTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(oldIndex, oldTop);
            }

            if (initialSelection && playlist != null && audioService != null) {
                int ix;
                boolean same;

                same = playlist.isSame(audioService.getPlaylist());
                ix = 0;

                if (audioService.isIdle() || (audioService.isStopped() && !same)) {
                    playTrack(ix);
                }

                initialSelection = false;
            }

        }
    }

    /**
     * Called when a metadata load ends: clears the task and pending item first so a new request
     * can start, then posts Radio76221MetadataRunnable to handle the result on the handler's
     * thread.
     */
    void postMetadata(final AudioItem item, final LoadResult result) {
        loadTask = null;
        pendingItem = null;
        if (handler != null) {
            final Radio76221MetadataRunnable runnable = new Radio76221MetadataRunnable(this, item, result);
            handler.post(runnable);
        }
    }

    /**
     * Fills the track info strings from a metadata result; item must not be null. A non-empty
     * result puts its song title under the item title after a blank line, e.g. "Radio" and "Tune"
     * give "Radio", two line separators, "Tune", and builds the stream text from status, listener
     * counts and bitrate. A null result or the LoadResult.empty() instance keeps just the item
     * title and no stream text. Artist, album and year are always cleared, so the dialog hides
     * those sections.
     */
    void setTrackInfo(AudioItem item, LoadResult result) {
        if (result != null && result != LoadResult.empty()) {
            String newline = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            result.getCurrentListeners(), result.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, result.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the shuffle mode on both the activity's playlist and the service's playlist, which can
     * be different objects, then stores its name under PLAYLIST_MODE; commit writes synchronously.
     * A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) playlist.setMode(mode);
        if (audioService != null) {
            Playlist p = audioService.getPlaylist();
            if (p != null) p.setMode(mode);
        }
        final SharedPreferences prefs;
        prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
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
     * The service takes the repeat mode through its own setter rather than its playlist. The name
     * stored under REPEAT_MODE is what the repeat indicator in onClick reads to choose the next
     * mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);

        final SharedPreferences prefs;
        prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and this playlist is
     * the service's, play otherwise. Both buttons are looked up when their fields are null; the
     * stop button is not touched.
     */
    void updatePlayButtons(boolean playing) {
        boolean reallyPlaying = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (reallyPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (reallyPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, uri is non-empty and a file exists at the path
     * the cache service gives for it.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * A null value counts as unchanged, so onPrepareDialog posts an empty result instead of
     * fetching.
     */
    boolean differsFromLast(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Makes position the current track, hands the playlist to the service and starts it with that
     * track index. The item is read from the adapter, so the list adapter must already be set;
     * with no item or no service only the playlist's current track changes. If the service is not
     * yet bound it binds with the same play intent, otherwise the UI is refreshed at once.
     */
    void playTrack(int position) {
        if (playlist != null) playlist.setCurrentTrack(position);

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeIfPaused(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Radio76221.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes refreshPlaybackUi set the title from the
            // service's now-playing text, since it only sets the title while this field is null.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands a newly loaded or expanded list to the service while keeping the playing track. When
     * the service's list is not identical to the activity's list but is the same playlist as
     * tempList, the playing index is taken from the service list if it still matches the current
     * item, else found in tempList by item and then by URI. Example: service index 2 holds a
     * different item than the one playing, and tempList has it at 5, so 5 becomes current. A
     * service without a playlist simply adopts tempList.
     */
    void applyPlaylist(Playlist tempList) {
        if (audioService != null && tempList != null) {
            final Playlist afp = audioService.getPlaylist();
            if (afp != null) {
                Playlist.debugDump();
                // isIdentical and isSame are different checks. If the service list does not match
                // the activity list and is not the same playlist as tempList, the service is
                // playing something else and keeps it.
                boolean sameList = afp.isIdentical(playlist);
                if (!sameList) {
                    if (!afp.isSame(tempList)) {
                        return;
                    }
                    // Figure out which item is playing
                    int ix = afp.getCurrentTrack();
                    // An index of -1 is treated as no current track, the same as a mismatch with
                    // what the service is playing.
                    if (ix == -1 || !AudioItem.isSameTrack(afp.getItem(ix), audioService.getCurrentItem())) {
                        // Doesn't match what's playing. Try to re-find it
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            ix = tempList.indexOfItem(currentItem);
                            if (ix == -1) {
                                // Match by URI
                                ix = tempList.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            ix = -1;
                        }
                    }

                    // An index still at -1 or out of range leaves tempList's current track as it
                    // was.
                    if (tempList.isValidIndex(ix)) tempList.setCurrentTrack(ix);
                }
                // The player state is copied whenever the service had a playlist, so rows reflect
                // what the service is doing.
                tempList.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(tempList);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast object, changing its text for each message; null or empty text shows
     * nothing.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toast messages; any other value throws
     * IllegalArgumentException.
     */
    private String typeName(int ringtoneType) {
        String ringtoneTypeName;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * The time view is looked up when the field is null; a layout without one ignores the text.
     */
    void setTimeText(String txt) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(txt);
        }
    }

    /**
     * statusText is updated before the view lookup, so the title is kept for the bundle and the
     * receivers even when the layout has no title view.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }


    /**
     * Builds a playlist with path, automatic load mode, the current shuffle mode, repeat off and
     * this class as owner, but no tracks, publishes it as the manager's current playlist, and asks
     * the manager to expand it from the four resource arrays and save the result. The refresh
     * spinner shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. When the
     * builder returns null it shows an error and displays whatever list exists.
     */
    final void requestPlaylistExpand() {
        Intent svc = new Intent(
                "com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio76221_PlaylistManager.class);
        final PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist temp = builder.setPath("Radio76221/radio_playlist_403249_260045_76221")
                .setLoadMode(LoadMode.AUTOMATIC)
                .setMode(currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (temp != null) {
            Radio76221_PlaylistManager.setCurrentPlaylist(temp);
            svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio76221_track_files);
            svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio76221_track_titles);
            svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio76221_track_descriptions);
            svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio76221_track_types);
            svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME",
                    "Radio76221_playlist.json");
            svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svc);

            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            // Just show what we have
            updateListView(getListView());
        }
    }
    
    /**
     * Prefers the activity playlist's mode, then the service's playlist mode, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode currentPlaylistMode() {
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

    /**
     * Stores the first visible row and its top offset for updateListView to restore, plus the
     * playlist's player state and current track. Example: row 4 showing with 12 pixels scrolled
     * above the top gives listIndex 4 and listTop -12. An empty list has no child at 0, so top is
     * 0.
     */
    private void savePosition() {
        // Save list position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentTrack());
                }
                ed.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and isSame matches it with the
     * service's playlist, which need not be the same object.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSame(audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain text share intent. With a track in the service it uses the now-playing text,
     * unless empty or the no-track placeholder, and appends the URL when the item allows.
     * Otherwise it describes the playlist's current track. If neither yields text, it shares the
     * listening_to text with the app name.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String desc = audioService.getNowPlayingText();
            if (desc != null && desc.length() > 0 && !desc.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, desc);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shareWithUri()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += item.getUrl();
            }
        } else
        if (playlist != null && playlist.getCurrentTrack() != -1) {
            shareText = describeTrack(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(Radio76221.this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * Shows the indeterminate spinner in place of the refresh item. Before onCreateOptionsMenu has
     * found that item, the request is remembered and replayed there.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // Menu isn't ready yet. Set flag so we'll show it later.
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any remembered request, so a later menu creation does not start the spinner.
     */
    final void hideProgress() {
        if (refreshItem != null) refreshItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * Syncs title, time and buttons from the service, but only when it plays this activity's
     * playlist. The title is set only while the cached title view is null, which onStop and
     * playTrack arrange, and setTrackTitle then caches the view. A position of -1 shows 0:00.
     * While playing, positionUpdater is posted on the time view to run after 1000 ms, if that view
     * has been found.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setTimeText(TimeFormat.format(seekPos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrent != null) {
                        timeCurrent.postDelayed(positionUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes this playlist as the manager's current one before starting the save, because the
     * save intent carries only the file name.
     */
    final void savePlaylist() {
        Intent svc = new Intent(
                "com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.action.SAVE",
                null, this, Radio76221_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76221_playlist.json");
        Radio76221_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svc);
    }

    /**
     * Builds the screen, restores saved state and obtains a playlist. An expandable playlist is
     * requested from the manager service unless it is already loading or expanding; any other
     * playlist is built directly from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is inflated with the radio layout; -1 equals View.NO_ID, so the
        // inflated view gets no id of its own. If inflation yields no view the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            final View layout = stub.inflate();
            if (layout == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) layout.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException for a malformed string, and the
                    // title then keeps its layout color.
                    try {
                        titleView.setTextColor(
                                Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // drop through
                    }
                }
            }
        }

        // Play, pause and stop clicks all route to onClick on this activity.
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

        // Set up action bar
        if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setup(ab, false,
                    Radio76221.themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        // Set up the list view
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Set up the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio76221_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean needPendingInfo = false;
        // Restores what onSaveInstanceState wrote: track info dialog state, the item whose
        // metadata was being fetched, the title text and the menu flags.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String msg = "got mLastBad7Html: " + lastHtml;
            final AudioItem aItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            if (aItem != null) {
                pendingItem = aItem;
                needPendingInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // The saved title is shown at once rather than waiting for a service broadcast.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto-play of the first track is allowed only on a launch without saved state.
        initialSelection = savedInstanceState == null;

        // While the manager is already loading or expanding, no new request is made; only the menu
        // flags are set and the spinner shown if expanding.
        if (!Radio76221_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio76221_track_types,
                    R.array.Radio76221_track_files);
            if (playlistExpandable) {
                // Restore playlist from file
                needRefreshAction = true;
                // A maximum age of 0 is passed while track info is showing or pending, a day
                // otherwise.
                long freshnessMillis = showingTrackInfo || needPendingInfo
                        ? 0 :
                        86400000L; // One day
                requestPlaylistLoad(freshnessMillis);
            } else {
                // A non-expandable playlist is built from the four resource arrays with no round
                // trip through the manager service.
                final PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setPath("Radio76221/radio_playlist_403249_260045_76221")
                        .setTracks(this,
                                R.array.Radio76221_track_files,
                                R.array.Radio76221_track_titles,
                                R.array.Radio76221_track_descriptions,
                                R.array.Radio76221_track_types)
                        .setLoadMode(LoadMode.AUTOMATIC)
                        .setMode(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                // Show it without reloading
                updateListView(listView);
            }
        } else {
            // With saved state the restored flags are kept; only a launch without saved state
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio76221_track_types,
                        R.array.Radio76221_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio76221_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // We want these volume controls to control whatever's playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ServiceHelper.init(this);

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators. Play, pause and stop go
     * to the service as start intents and do nothing while it is unbound; previous and next move
     * the service when it plays this playlist and otherwise only the local current track.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch(v.getId()) {
                case R.id.play: {
                    if (audioService != null) {
                        // This activity's playlist is handed to the service first, then the
                        // current track is started, or track 0 when there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent intent = new Intent(audioService.getPlayAction(), null,
                                Radio76221.this, audioService.getClass());
                        int index = playlist != null ? playlist.getCurrentTrack() : 0;
                        intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
                        intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                }

                case R.id.pause: {
                    if (audioService != null) {
                        startService(
                                new Intent(audioService.getPauseAction(), null,
                                        Radio76221.this, audioService.getClass()));
                    }
                    break;
                }

                case R.id.stop: {
                    if (audioService != null) {
                        startService(
                                new Intent(audioService.getStopAction(), null,
                                        Radio76221.this, audioService.getClass()));
                    }
                    break;
                }

                case R.id.prev: {
                    if (isPlayingPlaylist()) {
                        startService(
                                new Intent(audioService.getPrevAction(), null,
                                        Radio76221.this, audioService.getClass()));
                    } else if (playlist != null) {
                        // The local playlist moves and rows redraw to show the new current track,
                        // without starting playback.
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                       Toast.makeText(this, R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.next: {
                    if (isPlayingPlaylist()) {
                        startService(
                                new Intent(audioService.getNextAction(), null,
                                        Radio76221.this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.indicator_shuffle_box: {
                    // Toggles between the two modes; any mode other than SEQUENTIAL turns into
                    // SEQUENTIAL.
                    if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }

                    break;
                }

                case R.id.indicator_repeat_box: {
                    // The next mode is chosen from the stored preference, not the playlist: OFF
                    // goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF.
                    // valueOf throws if the stored name is not a RepeatMode.
                    switch(RepeatMode.valueOf(getSharedPreferences(
                            "com.mivorio.dev260045.app403249.AudioActivity", Context.MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
                    
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs the context menu action chosen for a row. The group id selects the action and the item
     * id holds the row position.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        // which adds listOffset back to the row position stored as item id; example: row 3 with
        // offset 0 is playlist index 3. Items with id -1 and unknown groups go to the superclass,
        // every handled group returns true.
        if (item.getItemId() != -1) {
            int which = listOffset +  item.getItemId();
            switch(item.getGroupId()) {
                case 1: {
                    if (ringtoneEnabled) {
                        setAsRingtone(which, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setAsRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setAsRingtone(which, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // When the track yields no description the share text falls back to the
                // listening_to text with the app name.
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem track = playlist.getItem(which);
                            if (track != null) {
                                String shareText = describeTrack(track);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(Radio76221.this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }

                // Remembers the item and opens dialog 3; onPrepareDialog then starts the metadata
                // fetch for pendingItem.
                case 6: {
                    // Track Info
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(which);
                        if (item2 != null) {
                            item2.getTrackType().isLiveStream();
                            pendingItem = item2;
                            // Progress dialog
                            showDialog(3);
                        }
                    }
                    break;
                }

                // Downloads only downloadable, non-live tracks, through the bound cache service or
                // else by starting it with a DOWNLOAD intent. Groups 11 and 12 differ only in
                // passing true or false, matching the AUTOPLAY extra of the intent path.
                case 11: {
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(which);
                        if (item2 != null) {
                            if (item2.isDownloadable()
                                    && !item2.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item2.getUrl(), false, true);
                                } else {
                                    final Intent intent = new Intent(
                                            "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                            item2.getUrl());
                                    intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }

                case 12: {
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(which);
                        if (item2 != null) {
                            if (item2.isDownloadable()
                                    && !item2.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item2.getUrl(), false, false);
                                } else {
                                    final Intent intent = new Intent(
                                            "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                            item2.getUrl());
                                    intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }

                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: {
                    if (playlist != null && cacheService != null) {
                        final AudioItem item2 = playlist.getItem(which);

                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUrl());
                        }
                    }
                    break;
                }

                // Groups 14 and 15 both play the chosen row through playTrack.
                case 14: {
                    playTrack(which);
                    break;
                }

                case 15: {
                    playTrack(which);
                    break;
                }

                // Pause and stop act only when the row is the current track of the playlist the
                // service holds.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean same;
                        same = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(which);
                        if (same) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            startService(
                                    new Intent(audioService.getPauseAction(), null,
                                            Radio76221.this,
                                            audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean same;
                        same = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(which);
                        if (same) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            startService(
                                    new Intent(audioService.getStopAction(), null,
                                            Radio76221.this,
                                            audioService.getClass()));
                        }
                    }
                    break;
                }
                // Resets the value stored under the track's key to 0. For the service's current
                // track it also clears the service's resume position; for any other track it needs
                // the cache service, and without one nothing changes and rows are not redrawn.
                case 18: {
                    boolean done = false;
                    if (audioService != null && playlist != null) {
                        boolean same;
                        same = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(which);
                        if (same) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            audioService.clearResumePosition();
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getTrackKey(which), 0);
                            }
                            done = true;
                        } else if (cacheService != null) {
                            // Not the current track
                            cacheService.putInt(playlist.getTrackKey(which), 0);
                            done = true;
                        }
                    }

                    if (done) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                	break;
                }
                // Deletes the cached file through the bound cache service, or by starting it with
                // a DELETE intent when unbound.
                case 19: {
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(which);

                        if (item2 != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(item2.getUrl());
                            } else {
                                final Intent intent = new Intent(
                                        "com.mivorio.dev260045.app403249.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI",
                                        item2.getUrl());
                                startService(intent);
                            }
                        }
                    }

                    break;
                }
                default: {
                	return super.onContextItemSelected(item);
                }
            }
        	result = true;
        } else {
        	result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the long-press menu for a row whose index is valid in the playlist; track info
     * appears only when the playlist returns an item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast requires the menu to come from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        final int which = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(which)) {
            final AudioItem item = playlist.getItem(which);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The row position, not the playlist index, is stored as item id;
                // onContextItemSelected adds listOffset back.
                menu.add(6,
                        info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1,
                        info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3,
                        info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4,
                        info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids shown with showDialog: 3 is the progress dialog while track info loads, 2 the
     * track info dialog and 0 the about dialog. The info layout is kept in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach its child views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Progress dialog
            case 3: {
                final ProgressDialog di = new ProgressDialog(this);
                dialog = di;
                di.setMessage(getString(R.string.getting_track_info));
                di.setIndeterminate(true);
                di.setOnCancelListener(new Radio76221ProgressCancelListener(this));
                break;
            }
            // Track info dialog
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory
                        .inflate(R.layout.audio_track_info, null);
                Radio76221TrackInfoOkListener okListener =
                        new Radio76221TrackInfoOkListener(this);

                Radio76221TrackInfoCancelListener cancelListner =
                        new Radio76221TrackInfoCancelListener(this);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.mivorio.dev260045.app403249.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, okListener)
                        .setOnCancelListener(cancelListner)
                        .create();
                break;
            }
            // About dialog
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates two menus in order and removes share and refresh when not wanted. refreshItem is
     * captured here so showProgress can put the spinner on it, and a request remembered earlier is
     * replayed; without the refresh action refreshItem is null and progress requests are only
     * remembered.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev260045.app403249.R.menu.radio_list_options_menu, menu);
        if (shareInMenu) {
            MenuItem shareItem =
                    menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(com.mivorio.dev260045.app403249.R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem =
                    menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                // Install indeterminate ProgressBar
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running metadata task, drops the pending item and service reference, stops the
     * progress timer and releases the background image drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        pendingItem = null;

        audioService = null;
        if (progressTimer != null) {
            progressTimer.stop();
        }

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row; a negative index is skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        int seLoc = listOffset + position;
        if (seLoc >= 0) {
            playTrack(seLoc);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles options menu items. Shuffle items return false even after acting, so they are also
     * offered to ActionBarHelper and the superclass. Repeat items act and report handled only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(
                            new Intent(audioService.getStopAction(), null,
                                    Radio76221.this, audioService.getClass()));
                }
                result = true;
                break;
            }

            case R.id.refresh: {
                // The position is saved first because the expand replaces the list and
                // updateListView restores the scroll from preferences.
                savePosition();
                requestPlaylistExpand();
                result = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                	result = false;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                	result = false;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                	result = false;
                }
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                // This item always shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
            default: {
            	result = false;
            	break;
            }
        }

        // Items not handled here are offered to ActionBarHelper before the superclass.
        if (result || ActionBarHelper.onOptionsItemSelected(this, item)) {
        	result = true;
        } else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves list position and player state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Save list position and playlist info
        savePosition();

        // Reset on each pause; onRetainNonConfigurationInstance sets it when the activity is kept
        // across a configuration change.
        retainingInstance = false;
    }

    /**
     * Fills the track info dialog from the stored strings, or starts the metadata fetch when the
     * progress dialog opens.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            // Track info dialog
            case 2: {
                TextView tv;
                View line, text, header;

                // The info dialog is filled only while showingTrackInfo is set and the view from
                // onCreateDialog exists.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each optional section (artist, album, year, stream status, description) shows
                // its heading, divider line and text together, or hides all three when its text is
                // null or empty.
                header = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posting defers the scroll restore until the view's pending layout
                            // has run.
                            sv.post(new Radio76221ScrollToPositionRunnable(this, sv));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                break;
            }
            // Progress dialog
            case 3: {
                // Do metadata check.
                AudioItem item = pendingItem;
                // Live streams fetch stream metadata with MetadataTask2 unless the URL equals
                // lastHtml, in which case an empty result is posted at once; other tracks use
                // AssetLoadTask for assets and MetadataTask for URLs. Each path ends in a callback
                // or posted runnable that carries the result back.
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        if (differsFromLast(item.getUrl())) {
                            pendingItem = item;
                            HtmlLoadCallback callback =
                                    new HtmlLoadCallback(this, item);

                            MetadataTask2 task = new MetadataTask2(callback);
                            loadTask = task;
                            task.execute(item.getUrl());
                        } else {
                            // Same as last time
                            postMetadata(item,
                                    LoadResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        Radio76221TrackLoadCallback callback =
                                new Radio76221TrackLoadCallback(this, item);

                        // Asset paths are relative to the playlist folder. Example: folder "music"
                        // and URI "a.mp3" open "music/a.mp3". A null playlist counts as no
                        // folder.
                        if (item.isAsset()) {
                            AssetLoadTask task = new AssetLoadTask(callback);
                            loadTask = task;
                            try {
                                String fileName = item.getUrl();
                                String folder = playlist != null ? playlist.getAudioFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor; task state is then cleared and an error
                                // runnable posted so the dialog can end.
                                AssetFileDescriptor afd = getAssets().openFd(fileName);
                                task.execute(afd);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                loadTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new ResolveErrorRunnable(this, item));
                                }
                            }
                        } else {
                            MetadataTask task = new MetadataTask(callback);
                            loadTask = task;
                            task.execute(item.getUrl());
                        }
                    }
                } else if (handler != null) {
                    // With no pending item a runnable is posted to report that there is no track.
                    handler.post(new Radio76221NoTrackRunnable(this));
                }
                break;
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist refreshes on restart: an EXPANDED status expands again, a SAVED
     * status reloads with a day as maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio76221_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Re-configure the playlist
                requestPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                // Re-load the playlist unless it's older than a day
                requestPlaylistLoad(86400000L); // One day
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is kept for onResume to apply to the list view.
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the state that onCreate and onRestoreInstanceState read back under the same keys, so
     * key names must stay in sync. The dialog scroll offset is written only while the info dialog
     * is showing, so otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
        super.onSaveInstanceState(outState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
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
                startProgressWhenReady);

        outState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the three receivers and refreshes the playback UI; onStop
     * undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        // Fix up action bar menu states
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Update stuff that may have changed in settings
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Binds once per start: bindRequested blocks a second bind until onStop unbinds, and
        // BIND_AUTO_CREATE creates the service if it is not running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent(
                    "com.mivorio.dev260045.app403249.audio.action.START", null,
                    this, AudioService.class);
            i.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Start receiving audio status updates
        if (audioServiceReceiver == null) {
            // Register the receiver
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio76221$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Register the receiver
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio76221$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76221.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio76221$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }


        // With the service not yet connected this does nothing.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist, cancels the sync task, unbinds the service and unregisters the
     * receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio76221_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // Unbinding happens while bound or pending; afterwards bindRequested is reset so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Dropping cached views makes the next start look them up again and lets refreshPlaybackUi
        // set the title afresh; hideProgress also discards any remembered spinner request.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}
