/*
 * Hosts a list screen for a radio playlist, drives a separate audio service and keeps the screen
 * in step with it. onCreate builds the controls, then either asks the playlist manager service to
 * load or expand the playlist, or builds the playlist directly from resource arrays. Results
 * arrive as broadcasts handled by receivers that are registered in onStart and removed in onStop,
 * together with the binding to the audio service. Buttons, list taps and menus become intents sent
 * with startService. Shuffle and repeat choices are stored in shared preferences and applied to
 * both the activity's playlist and the service's playlist. Track details are fetched by background
 * tasks behind a progress dialog and then shown in a second dialog.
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
 * Many fields are package-visible because the receivers, connections and helper runnables read and
 * write them. playlist, audioService and audioCacheService stay null until they are set, so most
 * methods check them before use.
 */
public class Radio76230 extends SherlockListActivity implements View.OnClickListener {

    private static boolean initialized = true;

    /**
     * Cancelled and cleared in onStop if it is set.
     */
    private CacheRefreshTask3 metadataTask;
    private View trackInfoView;
    /**
     * The trackInfo fields are filled by fillTrackInfo, shown by onPrepareDialog for dialog 2, and
     * saved and restored through the instance-state bundle so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 is currently fetching. It is set from context-menu group 6,
     * cleared by postTrackInfo and onDestroy, and saved as GettingTrackInfo so that a recreated
     * activity knows a fetch was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running fetch task started in onPrepareDialog; onDestroy cancels it.
     */
    Cancellable currentTask;
    /**
     * isNewHtml compares this against a live stream's URL, and an equal value skips the network
     * fetch. It is volatile so that writes from other threads are visible, and it is saved under
     * LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe an expandable playlist. It decides between loading
     * and building in onCreate, and it gates the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only when onCreate had no saved state. refreshListAdapter uses it to auto-play once and
     * then clears it.
     */
    boolean firstLaunch;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * ListView state saved in onRestoreInstanceState, then applied once and cleared in onResume,
     * after the list exists.
     */
    private Parcelable listState;
    /**
     * Null until the options menu is built, or when the refresh item was removed. showProgress
     * remembers a spinner request until this item exists.
     */
    private MenuItem refreshMenuItem;
    private boolean showProgress;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is saved as
     * NeedRefreshAction.
     */
    private boolean refreshNeeded;
    boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes. It is private and never assigned in this
	 * class, so positions and indexes coincide.
	 */
	private int playlistOffset;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeStyle = -1;

    private static ThemeHelper themeResolver = new ThemeHelper();

    private PlaybackMode playerType = PlaybackMode.STREAM;

    Playlist playlist;
    CacheStore audioTask;

    /**
     * A single toast is reused so that a newer message replaces the text of the one on screen.
     */
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together make sure bindService is called at most once between
     * onStart and onStop. onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches. With ringtone, notification and alarm off, those context entries are never
     * added. With the share provider off, the share action item is removed from the menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean debugEnabled = false;

    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    TextView timeCurrentView;
    SeekBar seekBar;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    AudioService audioService;
    private Radio76230$AudioServiceReceiver audioServiceReceiver;

	private Radio76230$SetRingtoneReceiver setRingtoneReceiver;
    private Radio76230$PlaylistManagerReceiver playlistManagerReceiver;

    AudioCacheService audioCacheService;

    private ServiceConnection audioServiceConnection = new PlayerServiceConnectionB(this);
    private ServiceConnection cacheServiceConnection = new CacheConnection2(this);

    boolean started;

    /**
     * Started while the service is paused on this playlist, and stopped in every other state and
     * in onDestroy.
     */
    RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnable6(this));

    /**
     * Posted on the time label one second after updateNowPlaying whenever the service is playing;
     * onDestroy removes it.
     */
    Runnable positionUpdater = new ProgressUpdater3(this);

    /**
     * Last title passed to setTrackTitle. The receivers compare it with the no-track placeholder,
     * and it is saved as StatusText.
     */
    String statusText;

	/**
	 * Builds the sharing sentence for an item: the title, then "(artist, album, year)" with
	 * missing parts skipped, then the URL when shareWithUri is set. For example, a title
	 * "Morning", artist "X" and year "1999" give "Morning (X, 1999)" inside the listening_to
	 * string. With no title, only the URL is used. A null item, or one with no title and no URL,
	 * returns "".
	 */
	private String describeItem(AudioItem item) {
		String msg = "";
		if (item != null) {
			msg = item.getTitle();
			if (msg == null || msg.length() == 0) {
				String uri = item.getUrl();
				// The no-title branch skips the artist, album and year details and the
				// shareWithUri check.
				msg = uri != null && uri.length() > 0 ? item.getUrl() : "";
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					msg += " (";
					if (haveArtist) {
						msg += artist;
						if (haveAlbum) {
							msg += ", " + album;
						}
						if (haveYear) {
							msg += ", " + year;
						}
					} else if (haveAlbum) {
						msg += album;
						if (haveYear) {
							msg += ", " + year;
						}
					} else if (haveYear) {
						msg += year;
					}
					msg += ")";
				}
				if (item.shareWithUri()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += item.getUrl();
				}
			}
		}
		// The listening_to wrapper is applied only to non-empty text, so callers can test for ""
		// to pick a fallback.
		return msg.length() > 0 ? getString(R.string.listening_to, msg) : msg;
	}

	/**
	 * Hands an item to SetRingtoneService after a chain of checks: external storage must be
	 * mounted, a playlist must exist, and the index must be valid. Each failed check shows a long
	 * toast instead. getRingtoneTypeName throws for a type other than ringtone, notification or
	 * alarm.
	 */
	private void setRingtoneFromItem(int index, int ringtoneType) {
		String storage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storage)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					// Live streams cannot become ringtones, so they are rejected before the
					// service is started.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isVoiceCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// The ringtone type is refused on devices without telephony; notification
						// and alarm sounds are still allowed there.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAgeMillis is passed through;
     * onCreate and onRestart use 86400000 ms (24 hours), and onCreate uses 0 while track info is
     * open. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(
        		"com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.action.LOAD",
                null, this, Radio76230_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76230_playlist.json");
        loadIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * On the first call this creates the adapter; on later calls it swaps the playlist into the
     * existing adapter. It then restores the scroll position saved by saveListState. The parameter
     * is only null-checked; scrolling uses getListView().
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) { // Create and attach the adapter to the list
            	PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76230);
                setListAdapter(adapter);
            } else { // Update the adapter
            	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Finally restore scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Defaults of 0 and 0 put the first row at the top when nothing has been saved
                // yet.
                getListView().setSelectionFromTop(index, top);
            }

            // Start playing if the activity is just starting
            if (firstLaunch && playlist != null && audioService != null ) {
                boolean samePlaylist = playlist.isSame(audioService.getPlaylist());
                // Auto-play of track 0 happens when the service is idle, or when it is paused on a
                // different playlist. A service already playing, or paused on this playlist, is
                // left alone.
                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                // firstLaunch is cleared only when both the playlist and the service were present.
                // A call made before the service connects leaves auto-play pending for a later
                // call.
                firstLaunch = false;
            }
        }
    }

    /**
     * Clears the fetch state and posts the result to the main handler, so the dialog work happens
     * on the UI thread whichever thread calls this.
     */
    void postTrackInfo(AudioItem item, LoadResult result) {
        currentTask = null;
        pendingTrackInfoItem = null;
        if (mainHandler != null) mainHandler.post(new PlayTrackRunnableB(this, item, result));
    }

    // Fills the track info fields from the item and the stream metadata
    final void fillTrackInfo(AudioItem item, LoadResult result) {
        // LoadResult.empty() is compared by reference, so only that shared instance counts as
        // having no metadata.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // With a song title, a blank line separates the item title from the song, for
                // example "Station" + 2 separators + "Song".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (from a non-zero stream status), current and unique
            // listeners, peak listeners, maximum listeners, and bitrate.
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
        // Artist, album and year are always blanked, so onPrepareDialog hides those sections for
        // data filled here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which may be
     * the same object. It then stores it under PLAYLIST_MODE, which getPlaylistMode reads first.
     * commit writes synchronously before the toast is shown.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        // Update the global playlist if present
        if (playlist != null) {
            playlist.setMode(playlistMode);
        }

        // Update the playlist owned by the service if present
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setMode(playlistMode);
        }

        // Store the new playlist mode in the preferences
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * The service receives the repeat mode directly. The stored REPEAT_MODE value is what the
     * repeat indicator cycles from in onClick.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);

        // Store the new repeat mode in the preferences
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    void updatePlayPauseButtons(boolean active) {
        // The pause button is shown only when the caller says active and this activity's playlist
        // is the one the service plays. Exactly one of the two buttons ends up visible.
        boolean playing = active && isPlaybackActive();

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

    // Whether the given file exists in the audio cache
    final boolean isCached(String uri) {
        // Always false while the cache service is not bound, or when the URI is null or empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    boolean isNewHtml(String html) {
        // A null HTML value counts as not new; otherwise it is new whenever it differs from the
        // last value recorded as bad.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Marks the index as current, gives the service this playlist, and starts it with the play
     * action and TRACK_INDEX. If audioService is null, only the current-track mark changes.
     */
    void playTrack(int index) {
        // Make sure the global playlist has the current item
        if (playlist != null) {
            // The playlist's current track is set before the item lookup, so it changes even when
            // the lookup yields null and nothing plays.
            playlist.setCurrentTrack(index);
        }

        // Do not play the item if it is null
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item == null) return;

        // Start the audio service if necessary and tell it to start playing
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeIfPaused(false);
            // Equivalent to serviceBound; it decides between refreshing the screen now and binding
            // first.
            boolean audioServiceWasStarted = serviceBound ? true : false;
            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass())
                .putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the cached title view makes updateNowPlaying call setTrackTitle, because
            // that method sets the title only when the reference is null.
            trackTitleView = null;
            if (audioServiceWasStarted) {
                // Update the ui
                updateNowPlaying();
            } else {
                bindRequested = true;
                // The play intent doubles as the bind intent; the connection object sets up the
                // service reference once it is bound.
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the new playlist to the audio service, keeping its current track
    final void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, the new one is simply handed over. When the service playlist
        // is the activity's own object (isIdentical), no index mapping is done. When it is an
        // unrelated playlist (not isSame), the method returns and the service keeps its playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.debugDump();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentTrack();
                    // The service's own index is kept if its item there is the track actually
                    // playing. Otherwise the playing item is searched for in the new playlist,
                    // first by item and then by URL, with -1 when nothing matches.
                    if (currentIndex == -1 || !AudioItem.isSameTrack(
                            servicePlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOfItem(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or an out-of-range index leaves the new playlist's current
                    // track as it was.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentTrack(currentIndex);
                    }
                }
                // Copying the player state lets the new playlist show whether the shared track is
                // playing or paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Empty or null messages show nothing. The toast is created lazily with empty text and reused
     * for later messages.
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
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

    void setTimeText(String time) {
        // The view is looked up lazily; if it is still missing, the text is dropped without error.
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the saved and compared text
        // follows what was requested.
        this.statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * Builds an empty playlist shell with the path, shuffle mode and owner, and publishes it as
     * the manager's static current playlist. It then asks the manager to fill the shell from the
     * resource arrays and save it. The result arrives as PLAYLIST_EXPANDED or an ERROR broadcast.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
            "com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Radio76230_PlaylistManager.class);

        Playlist currentPlaylist = new PlaylistBuilder(this)
        	.setPath("Radio76230/radio_playlist_403249_260045_76230")
        	.setLoadMode(LoadMode.AUTOMATIC)
        	.setMode(getPlaylistMode())
        	.setRepeatMode(RepeatMode.OFF)
        	.setOwnerClass(getClass().getName())
        	.build();
        if (currentPlaylist != null) {
            Radio76230_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            expandIntent
            	.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76230_track_files)
            	.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76230_track_titles)
            	.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76230_track_descriptions)
            	.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76230_track_types)
            	.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76230_playlist.json")
            	.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            // The spinner stays up until the receiver calls hideRefreshProgress.
            showRefreshProgress();
        }
        else {
            // If the shell cannot be built, the list is refreshed with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The stored PLAYLIST_MODE wins; valueOf throws if the stored name is unknown. Without a
     * stored value, the order is the activity's playlist, then the service, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode pm = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
        String storedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (storedMode != null) {
            pm = PlaylistMode.valueOf(storedMode);
        }
        if (pm == null) {
            if (playlist != null) pm = playlist.getMode();
            else if (audioService != null) pm = audioService.getPlaylistMode();
            else pm = PlaylistMode.SEQUENTIAL;
        }
        return pm;
    }

    /**
     * Stores the first visible row and its pixel top in the activity's own preferences; a row
     * scrolled 40 px above the top saves top = -40. The player state and current track are stored
     * alongside. getPlayerState must be non-null, because name() is called on it.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = 0;
        if(v != null) top = v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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

    final boolean isPlaybackActive() {
        // True only with a bound service whose playlist isSame the activity's playlist; most UI
        // updates are gated on this.
        return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }

    // Determine whether or not this device has phone capability.
    private boolean isVoiceCapable() {
        // Defaults to true when no TelephonyManager is available.
        boolean retval = true;
        TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            retval = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return retval;
    }

    private Intent createShareIntent() {
        String listeningToMsg = "";

        // The service's now-playing text is preferred unless it is the no-track placeholder, with
        // the URL appended when the current item allows it. Without a service track, the
        // playlist's current item is described instead. If both yield nothing, the app name is
        // used.
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                listeningToMsg = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shareWithUri()) {
                if (listeningToMsg.length() > 0) {
                    listeningToMsg += " ";
                }
                listeningToMsg += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentTrack() != -1) {
			listeningToMsg = describeItem(playlist.getCurrentItem());
        }

        if (listeningToMsg.length() == 0) {
            listeningToMsg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToMsg);

        return shareIntent;
    }

    /**
     * If the refresh item does not exist yet, showProgress records the request and
     * onCreateOptionsMenu applies it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showProgress = false;
    }

    final void updateNowPlaying() {
        // Does nothing unless this playlist is the one the service plays.
        if (audioService != null && isPlaybackActive()) {
            // Update the track title and elapsed time
            if (audioService.hasTrack()) {
                // The title is set only when the cached view reference is null, which playTrack
                // and onStop arrange.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                // A position of -1 from the service is shown as 0:00.
                if (pos != -1) {
                    setTimeText(TimeFormat.format(pos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Posting on the time label schedules the next position update after 1000 ms,
                    // but only while the service is playing.
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                // If there is no current track, reset the time to zero.
                setTimeText("0:00");
            }

            // The play/pause buttons depend on the playing state
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static setter, not the intent, and is set
     * before the SAVE service is started.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.action.SAVE",
                null, this, Radio76230_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76230_playlist.json");
        Radio76230_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;

        int id_ = view.getId();
        Intent actionIntent = null;

        if (id_ == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Play sends the playlist's current track, or 0 when there is no playlist, after
                // handing the playlist to the service.
                actionIntent = new Intent(
                        audioService.getPlayAction(),
                        null, this, audioService.getClass())
                    .putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", playlist != null ?
                        playlist.getCurrentTrack() : 0)
                    .putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
                startService(actionIntent);
            }
        } else if (id_ == R.id.pause) {
            if (audioService != null) {
                actionIntent = new Intent(
                        audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(actionIntent);
            }
        } else if (id_ == R.id.stop) {
            if (audioService != null) {
                actionIntent = new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(actionIntent);
            }
        } else if (id_ == R.id.prev) {
            // Prev and next go through the service only when it plays this playlist. Otherwise
            // they just move the playlist's cursor and redraw the list, without starting playback.
            if (isPlaybackActive()) {
                actionIntent = new Intent(
                        audioService.getPrevAction(),
                        null, this, audioService.getClass());
                startService(actionIntent);
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id_ == R.id.next) {
            if (isPlaybackActive()) {
                actionIntent = new Intent(
                        audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(actionIntent);
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id_ == R.id.indicator_shuffle_box) {
            // Shuffle toggles by the effective mode from getPlaylistMode, so a stored preference
            // takes precedence over the playlist's own mode.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id_ == R.id.indicator_repeat_box) {
            // Repeat cycles from the stored preference, defaulting to OFF: OFF becomes ONE_TRACK,
            // ONE_TRACK becomes ALL_TRACKS, and ALL_TRACKS becomes OFF. An unknown stored name
            // makes valueOf throw.
            RepeatMode repeatMode = RepeatMode.OFF;
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
            String storedRepeat = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
            if (storedRepeat != null) {
                repeatMode = RepeatMode.valueOf(storedRepeat);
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // The item id carries the list position the menu was opened on; -1 falls through to the
        // default handling. The group id selects the action. onCreateContextMenu in this class
        // adds only groups 6 and 1 to 4.
        int position = item.getItemId();
        if (position == -1) {
            handled = super.onContextItemSelected(item);
        } else {
        	position += playlistOffset;
            switch (item.getGroupId()) {
                case 14:
                    playTrack(position);
                    handled = true;
                    break;
                case 15:
                    playTrack(position);
                    handled = true;
                    break;
                case 16:
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service plays; for any other row nothing is sent.
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist())) {
                        if (playlist.isCurrentTrack(position)) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            Intent actionIntent = new Intent(
                                    audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(actionIntent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSame(audioService.getPlaylist())) {
                        if (playlist.isCurrentTrack(position)) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            Intent actionIntent = new Intent(
                                    audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(actionIntent);
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    // Resets a track's saved resume point by writing 0 under its key. For the
                    // playing track, the service's own resume position is cleared as well.
                    if (audioService != null && playlist != null) {
                        boolean needUpdate = false;
                        if (playlist.isSame(audioService.getPlaylist())
                                && playlist.isCurrentTrack(position)) {
                            audioService.refresh();
                            audioService.setResumeIfPaused(false);
                            audioService.clearResumePosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getTrackKey(position), 0);
                            }
                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getTrackKey(position), 0);
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // A bound cache service is called directly; otherwise a DELETE intent
                        // starts the cache service with the URL.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUrl());
                        } else {
                            Intent actionIntent = new Intent(
                                    "com.mivorio.dev260045.app403249.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            actionIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
                            startService(actionIntent);
                        }
                    }
                }
                handled = true;
                break;
            case 1:
                // Each ringtone-type entry acts only while its switch is on, yet it still reports
                // the item as handled.
                if (ringtoneEnabled) {
                	setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2:
                if (notificationEnabled) {
                	setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3:
                if (alarmEnabled) {
                	setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String listeningToMsg = describeItem(audioItem);
							if (listeningToMsg.length() == 0) {
								listeningToMsg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToMsg);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // The third argument matches the AUTOPLAY extra used in the intent
                            // path, which is true here and false for group 12.
                            audioCacheService.download(audioItem.getUrl(), false, true);
                        } else {
                            Intent actionIntent = new Intent(
                                    "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            actionIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
                            actionIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
                            startService(actionIntent);
                        }
                    }
                }
                handled = true;
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Downloads are offered only for downloadable items that are not live streams.
                    if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUrl(), false, false);
                        } else {
                            Intent actionIntent = new Intent(
                                    "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            actionIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl());
                            actionIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                            startService(actionIntent);
                        }
                    }
                }
                handled = true;
                break;
            case 13:
                // Cancelling needs a bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
                handled = true;
                break;
            case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The item is remembered before dialog 3 is shown, because onPrepareDialog
						// starts the fetch for whatever is pending.
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Load the player controls into the view stub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it with the stub's id.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string, and
                        // that is caught so the default color stays.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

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

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeResolver.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Set the background image if configured
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76230_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB value: alpha 0x7F, about half opacity, over grey with each channel at 0x33.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String logMsg = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending if a fetch was in progress or the details dialog was
            // open.
            trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        firstLaunch = (savedInstanceState == null);

        // Now load or expand the playlist if necessary
        if (!Radio76230_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this,
                        R.array.Radio76230_track_types, R.array.Radio76230_track_files);
            if (playlistExpandable) { // Try to load the playlist
                refreshNeeded = true;
                // The maximum age drops to 0 while track info is open or pending, and is 86400000
                // ms otherwise.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays, and
                // the list is filled at once.
                playlist = new PlaylistBuilder(this)
                	.setPath("Radio76230/radio_playlist_403249_260045_76230")
                	.setTracks(this,
                            R.array.Radio76230_track_files,
                            R.array.Radio76230_track_titles,
                            R.array.Radio76230_track_descriptions,
                            R.array.Radio76230_track_types)
                    .setLoadMode(LoadMode.AUTOMATIC)
                    .setMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshListAdapter(listView);
            }
        } else {
            // After recreation, the saved PlaylistIsExpandable and NeedRefreshAction values are
            // kept. Only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio76230_track_types, R.array.Radio76230_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio76230_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, mainLayout);

        ServiceHelper.init(this);

        // Remember the display rotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids use the raw list position; onContextItemSelected adds playlistOffset again.
        int index = info.position + playlistOffset; 
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);

                // Add the menu item to show track info
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a voice-capable device, matching the check in
            // setRingtoneFromItem.
            if (ringtoneEnabled && isVoiceCapable()) {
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {

        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;


        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
            	.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
                .setOnCancelListener(new DismissCancelListener2(this))
                .create();
            break;

        case 3:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage(
                    getString(R.string.getting_track_info));
            ((ProgressDialog)dialog).setIndeterminate(true);
            // Cancelling the progress dialog is routed to TaskCancelListener2 with this activity.
            dialog.setOnCancelListener(new TaskCancelListener2(this));

            break;

        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share action is kept only when the provider is enabled. It is given a share intent
        // built from the current state.
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when the playlist can be refreshed. A spinner requested
        // before the menu existed is applied now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: pending fetch, service reference, timer, queued position update, then the
        // background drawable.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // Stop the downloader if it is running
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingTrackInfoItem = null;

        this.audioService = null;
        if (progressTimer != null) {
            progressTimer.stop();
        }
        if (timeCurrentView != null) {
            // Removes the queued one-second position update so that it does not run after
            // destruction.
            timeCurrentView.removeCallbacks(positionUpdater);
        }

        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + playlistOffset;
        // Negative indexes are ignored, but the default handling still runs.
        if(index >= 0) playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.stop:
                if(audioService != null) {
                    Intent actionIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(actionIntent);
                }
                handled = true;
                break;

            // The scroll position is saved first, so that refreshListAdapter can restore it after
            // the expanded playlist arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so ActionBarHelper and then the default
                // handling also see them.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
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
                    AudioService audioService = this.audioService;
                }
                // The no-current-track toast is shown whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

        }

        if (!handled) {
            handled = ActionBarHelper.onOptionsItemSelected(this, item);
        }

        // Unhandled items fall through to ActionBarHelper, then to the default implementation.
        return handled ? handled : super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // The scroll position is saved on every pause, so refreshListAdapter can restore it on the
        // next refresh.
        saveListState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set. Each section's heading, rule and
        // text are shown together when its value is non-empty, and hidden together otherwise.
        if (id == 2) {
            if(showingTrackInfo && trackInfoView != null) {
                // Set the title
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set the artist info
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }
                
                // Set the album info
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }

                // Set the year info
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }

                // Set the shoutcast info
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                }

                // Set the description info
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // After this change takes effect, restore the scroll position
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted so that it runs after the new
                            // description has been laid out.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for the pending item. Live streams use MetadataTask2
            // unless the URL matches the last bad value, in which case an empty result is posted
            // straight away. Assets are read through a file descriptor, and other items use
            // MetadataTask on the URL.
            AudioItem item = pendingTrackInfoItem;
            if(item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Get the html from the stream logger
                    if(isNewHtml(item.getUrl())) {
                    	pendingTrackInfoItem = item;
                        PlaybackCallback2 callback =
                            new PlaybackCallback2(this, item);
                        MetadataTask2 streamTask = new MetadataTask2(callback);
                        currentTask = streamTask;
                        streamTask.execute(new String[] { item.getUrl() });
                    } else {
                        postTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback6 callback =
                        new TrackInfoCallback6(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask atask = new AssetLoadTask(callback);
                        currentTask = atask;
                        try {
                            String uri = item.getUrl();
                            String folder = playlist != null ? playlist.getAudioFolder() : null;
                            // A non-empty audio folder is prefixed; folder "audio" and URL "a.mp3"
                            // open "audio/a.mp3" in the assets.
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor assetFd = getAssets().openFd(uri);
                            atask.execute(new AssetFileDescriptor[] {assetFd});
                        } catch (IOException e) {
                            // A missing asset clears the fetch state and posts TrackLoadRunnable2
                            // instead of running the task.
                            e.printStackTrace();
                            currentTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) mainHandler.post(
                                  new TrackLoadRunnable2(this, item));
                        }
                    } else {
                        MetadataTask tagTask = new MetadataTask(callback);
                        currentTask = tagTask;
                        tagTask.execute(new String[] { item.getUrl() });
                    }
                }
            } else {
                if(mainHandler != null) {
                    // With no pending item, an error runnable is posted in place of a result.
                    mainHandler.post(new TrackInfoErrorRunnable2(this));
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

        // Only an expandable playlist is refreshed. EXPANDED triggers a new expansion, SAVED
        // triggers a reload with a 24-hour maximum age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            switch (Radio76230_PlaylistManager.getStatus(this)) {
                case EXPANDED:
                    expandPlaylist();
                    break;
                case SAVED:
                    loadPlaylist(86400000L);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume, once the list can accept it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the reads in onCreate. The scroll offset is stored only while the
        // details dialog is showing, and onCreate defaults it to 0.
        super.onSaveInstanceState(savedInstanceState);

        // Save the ListView state (= includes scroll position) as a Bundle
        listState = getListView().onSaveInstanceState();

        // Put the ListView state in outState Bundle with a key
        savedInstanceState.putParcelable("listState", listState);

        if(pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo",
                pendingTrackInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if(showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if(sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binding and receiver registration are guarded, so a repeated onStart without a matching
        // onStop does not bind or register twice.
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // Start the AudioService and bind to it.
        if (!serviceBound && !bindRequested) {
            // Setting bindRequested before bindService stops playTrack and later starts from
            // binding again before the connection reports.
            bindRequested = true;
            Intent bindIntent = new Intent(
                    "com.mivorio.dev260045.app403249.audio.action.START",
                    null, this, AudioService.class)
                .putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register an intent filter to receive broadcasts of interest from
        // the service.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio76230$AudioServiceReceiver(this);
            // Receivers are registered without a handler, so their onReceive runs on the main
            // thread.
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio76230$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
            	registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app403249.Radio76230.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio76230$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the title, time and buttons in line with a service that may have changed while
        // the activity was stopped.
        updateNowPlaying();
    }
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if(!Radio76230_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        }

        // Cancel the metadata task if it is running
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding also covers a bind that was requested but has not connected yet; both flags
        // are then cleared so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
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

        // The cached views are dropped, so that the next start looks them up again; this also
        // makes updateNowPlaying refresh the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }


}
