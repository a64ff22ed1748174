/*
 * Drives a list screen for a radio playlist: it builds or loads the playlist, shows it through a
 * PlaylistAdapter, and sends play, pause, stop, previous and next requests to AudioService as
 * intents. onStart binds to the service and registers three broadcast receivers, and onStop
 * unbinds and unregisters them, so service updates reach the screen only between those two calls.
 * Playlists whose resource arrays are expandable are loaded, expanded and saved by
 * Radio76218_PlaylistManager, which takes and returns the playlist through its static current
 * playlist and reports back by broadcast. Track-info dialogs are filled by background tasks whose
 * results land in the trackInfo fields, and those fields and the list position survive recreation
 * through the saved instance state and preferences.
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
 * Listens for clicks on the play, pause and stop buttons wired in onCreate; onClick also handles
 * the prev, next, shuffle and repeat ids wherever they are attached.
 */
public class Radio76218 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so every instance shares it; onCreate uses it only to resolve the "classic" style
	 * for the action bar.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	
    /**
     * -1 means not read yet; onCreate fills it once from ActionBarHelper, and it is then used to
     * theme the bar and to get the app name for share text.
     */
    int themeId = -1;
    
    private static boolean keepScreenOn = true;
    
    /**
     * Reloaded from PodcastPreferences in each onStart, so a change made elsewhere takes effect on
     * the next start.
     */
    private PlaybackMode playerMode = PlaybackMode.STREAM;
    /**
     * The playlist shown in the list; it can be null until it is built in onCreate or a manager
     * broadcast delivers one, so most callers check it.
     */
    Playlist playlist;
    /**
     * Created on first use and reused by showToast, so a quick run of toggles replaces the text of
     * one toast instead of stacking new ones.
     */
    private Toast toast = null;
    /**
     * Together with bindRequested this guards bindService: onStart binds only while both are
     * false, playTrack binds while this is false, and onStop unbinds when either is set and then
     * clears both.
     */
    boolean connected = false;
    private boolean bindRequested = false;
	/**
	 * Null until the service connection supplies it and again after onDestroy; every use is
	 * guarded.
	 */
	AudioService audioService;
	/**
	 * When null, the download and delete menu actions send intents to AudioCacheService instead of
	 * calling it directly.
	 */
	AudioCacheService audioCacheService;
    /**
     * These flags gate the context menu: groups 1 to 3 are neither added in onCreateContextMenu
     * nor acted on in onContextItemSelected while their flag is false, and share is on by default.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareProviderEnabled = false;
    private ImageView backgroundImage;

	/**
	 * Looked up lazily with findViewById and cached, so methods called before or after onCreate
	 * can still find them.
	 */
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * Kept in fields so the same connection object is passed to bindService and later to
	 * unbindService, which Android requires.
	 */
	private ServiceConnection audioConnection = new Radio76218AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio76218CacheServiceConnection(this);
	boolean serviceBound;
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	boolean optionFlag = false;

	/**
	 * Created while the activity is constructed on the main thread, so work posted through it from
	 * loading callbacks runs on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation read at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * True only when onCreate had no saved state; refreshList uses it to start playback once on a
	 * fresh launch.
	 */
	boolean firstLoad;

	/**
	 * Inflated when dialog 2 is first created and reused by onPrepareDialog and
	 * onSaveInstanceState to find its text and scroll views.
	 */
	private View trackInfoView;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask2 trackInfoTask;

	/**
	 * Saved and restored under "LastBad7Html"; hasNewTrack compares a stream URL against it, and
	 * volatile makes a write from another thread visible to the main thread.
	 */
	volatile String lastHtml;

	/**
	 * The running track-info task; onDestroy cancels it so a result cannot arrive for a destroyed
	 * screen.
	 */
	Cancellable loadTask;

	/**
	 * The item whose info is being fetched; a non-null value in the saved state tells onCreate
	 * that a fetch was in progress.
	 */
	AudioItem pendingItem;

	/**
	 * Saved and restored with the instance state; onPrepareDialog fills dialog 2 only while it is
	 * true.
	 */
	boolean showingTrackInfo;

	/**
	 * Vertical scroll of the track-info text, saved while the dialog shows so it can be restored
	 * after recreation.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo strings are the contents of dialog 2: setTrackInfo and the helper tasks fill
	 * them, onPrepareDialog shows each non-empty one, and onSaveInstanceState stores them all.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Holds the ListView state from onRestoreInstanceState until onResume applies it and clears
	 * it.
	 */
	private Parcelable listState;

	/**
	 * The refresh menu item, set only when needRefreshAction is true; showRefreshProgress swaps
	 * its action view for a spinner.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist's resource arrays are
	 * expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Records that a spinner was requested before the refresh item existed, so onCreateOptionsMenu
	 * can show it once the menu is built.
	 */
	private boolean progressActive;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Computed from the track type and file arrays; when true the playlist comes from the playlist
	 * manager and is saved on onStop and reloaded on onRestart.
	 */
	private boolean playlistExpandable;

	CacheStore playlistLoader;

	/**
	 * Runs the blink indicator on the current time while playback is paused; the static start and
	 * stop bridges drive it.
	 */
	RepeatingTask progressHelper = new RepeatingTask(new Radio76218BlinkIndicator(this));
	boolean timeHidden;
	TextView timeCurrentView;

	/**
	 * Posted one second after updateNowPlaying when the service is playing, and removed in
	 * onDestroy.
	 */
	Runnable progressUpdater = new Radio76218ProgressUpdater(this);

	/**
	 * Added to every adapter position before it is used as a playlist index, in list clicks and in
	 * context-menu handling.
	 */
	private int listOffset;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * The last text given to setTitleText, kept even when the title view is missing, so it can be
	 * saved, restored and compared with the no_track text.
	 */
	String statusText;

	/**
	 * Formats a playback position for the time view through TimeFormat.
	 */
	static String formatPosition(int position) {
		return TimeFormat.format(position);
	}

	/**
	 * Package-level static bridges like this one give classes outside this one access to private
	 * members and fields.
	 */
	static void refreshListView(Radio76218 radio, ListView lv) {
		radio.refreshList(lv);
	}

	// Fills the track info fields from the item and the stream metadata
	static void setTrackInfo(Radio76218 radio, AudioItem item, LoadResult metadata) {
		// LoadResult.empty() is compared by identity, so only that shared instance counts as
		// empty; a different result with no data still goes through the metadata branch.
		if (metadata != null && metadata != LoadResult.empty()) {
			String separator = System.getProperty("line.separator");
			// With a song title the title and song are split by a blank line, for example title
			// "Jazz FM" and song "Blue" give "Jazz FM", two line breaks, then "Blue".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// The stream status reads online for any non-zero status value, followed by lines for
			// current and unique listeners, peak, maximum and bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked for every result here, so onPrepareDialog hides those
		// three sections for these results.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * False when no cache service is bound or the URI is null or empty; otherwise checks for the
	 * file at the path the cache service gives for that URI.
	 */
	static boolean isCached(Radio76218 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Clears the running task and pending item, then posts the result for display.
	 */
	static void postTrackInfo(Radio76218 radio, AudioItem item, LoadResult content) {
		radio.fetchTrackInfo(item, content);
	}

	// Hands the playlist to the service, keeping the service's current track and state
	static void syncServicePlaylist(Radio76218 radio, Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist; when the service has no playlist,
		// the new one is handed over unchanged.
		if (radio.audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = radio.audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.debugDump();
				// When the service holds this very playlist object, only the player state is
				// copied below; otherwise the current track must be carried across.
				if (!svcPlaylist.isIdentical(radio.playlist)) {
					// A service playlist that is not the same as the new one belongs to other
					// playback, so the service is left untouched.
					if (!svcPlaylist.isSame(newPlaylist)) {
						return;
					}
					// The service's own index is kept only if its item matches what the service is
					// playing; otherwise the playing item is looked up in the new list, first as
					// an item and then by URL, for example an item at index 5 that the new list
					// holds at 2 gives 2.
					int index = svcPlaylist.getCurrentTrack();
					if (index == -1 || !AudioItem.isSameTrack(svcPlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new list's current
					// track as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentTrack(index);
					}
				}
				// The service's playback state is copied onto the new list before the service
				// receives it.
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	/**
	 * Shows pause while this playlist is playing and play otherwise.
	 */
	static void setPlayButtons(Radio76218 radio, boolean playing) {
		radio.updatePlayButtons(playing);
	}

	/**
	 * True when the URL differs from lastHtml.
	 */
	static boolean isNewTrack(Radio76218 radio, String u) {
		return radio.hasNewTrack(u);
	}

	/**
	 * Resets the track-info scroll and returns the new value, 0.
	 */
	static int resetTrackInfoScroll(Radio76218 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Clears the pending item and returns the cleared value.
	 */
	static AudioItem clearPendingItem(Radio76218 radio) {
		radio.pendingItem = null;
		return null;
	}

	/**
	 * The repeat mode applied to a playlist each time the manager delivers one.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Clears the running task reference and returns the cleared value.
	 */
	static Cancellable clearLoadTask(Radio76218 radio) {
		radio.loadTask = null;
		return null;
	}

	/**
	 * Only acts when both the indicator and the time view exist; the time view is made visible so
	 * it shows steadily after the blinking stops.
	 */
	static void stopBlinking(Radio76218 radio) {
		if (radio.progressHelper != null && radio.timeCurrentView != null) {
			radio.progressHelper.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void setTime(Radio76218 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * The seek bar is looked up if not cached; without one only the time text is reset to "0:00".
	 */
	static void resetProgress(Radio76218 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startBlinking(Radio76218 radio) {
		if (radio.progressHelper != null) {
			radio.progressHelper.start();
		}
	}

	/**
	 * Starts playback at index 0 of the current list.
	 */
	static void playFirstTrack(Radio76218 radio) {
		radio.playTrack(0);
	}

	/**
	 * Clears firstLoad so auto-start does not run again, and returns the cleared value.
	 */
	static boolean clearFirstLoad(Radio76218 radio) {
		radio.firstLoad = false;
		return false;
	}

	/**
	 * Clears the loader reference and returns the cleared value.
	 */
	static CacheStore clearPlaylistLoader(Radio76218 radio) {
		radio.playlistLoader = null;
		return null;
	}
	
	/**
	 * Builds "Title (album, genre, artist)", dropping empty parts and then the URI when the item
	 * opts in. For example, title "Morning" with only genre "Jazz" gives "Morning (Jazz)". Without
	 * a title the URI is used, or "" if it is null or empty. A non-empty result is passed through
	 * the listening_to format, and an empty result is returned as it is.
	 */
	private String describeItem(AudioItem item) {
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				String album = item.getAlbum();
				String genre = item.genre;
				String artist = item.getArtist();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				if (hasAlbum || hasGenre || hasArtist) {
					s += " (";
					if (hasAlbum) {
						s += album;
						if (hasGenre)
							s += ", " + genre;
						if (hasArtist)
							s += ", " + artist;
					} else if (hasGenre) {
						s += genre;
						if (hasArtist)
							s += ", " + artist;
					} else if (hasArtist) {
						s += artist;
					}

					s += ")";
				}

				if (item.shareWithUri()) {
					if (s.length() > 0)
						s += " ";
					s += item.getUrl();
				}
			} else {
				s = item.getUrl();
				if (s != null && s.length() > 0)
					s = item.getUrl();
				else
					s = "";
			}
		}
		if (s.length() > 0)
			s = getString(R.string.listening_to, s);
		
		return s;
	}

	/**
	 * which is a playlist index and type a RingtoneManager type; soundTypeLabel throws for any
	 * other type, which is reached only on the storage and live-stream error paths.
	 */
	private void setAsSound(int which, final int type) {
		// Make sure we have an external storage device
		String status = Environment.getExternalStorageState();
		// The storage check comes first, so no item is looked up while external storage is not
		// mounted.
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(which)) {
				item = playlist.getItem(which);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeLabel(type)), Toast.LENGTH_LONG).show();
				} else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// The item, its audio folder and the sound type travel as extras to
					// SetRingtoneService, which does the work off this screen.
					Intent intent = new Intent(this, SetRingtoneService.class);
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
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist; maxAge is in milliseconds, and
	 * the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, the latter
	 * answered by expanding.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.action.LOAD", null, this, Radio76218_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76218_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	private void refreshList(ListView lv) {
		// A null list view skips both the adapter update and the auto-start below.
		if (lv == null) {
			return;
		}
		// The adapter is created once; later calls give the existing adapter the current playlist
		// instead of replacing it.
		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76218);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		// Restore previous position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		// Reads the first visible row and its pixel offset written by savePreferences,
    		// defaulting to row 0 at offset 0.
    		int index = prefs.getInt("listIndex", 0);
    		int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index,  top);
    	}

		// On first load, start playback if the service is idle, or stopped on another playlist
		if (firstLoad && playlist != null && audioService != null) {
			boolean same = playlist.isSame(audioService.getPlaylist());
			// For example, if the service is stopped on another station's list, or idle, track 0
			// of this list starts.
			if (audioService.isIdle() || (audioService.isStopped() && !same))
				playTrack(0);
			// Cleared only when both playlist and service were present, so a call before the
			// service connects leaves the auto-start for a later call.
			firstLoad = false;
		}
	}
	
	/**
	 * Marks the fetch as finished, then posts the result through the main-thread handler so the UI
	 * work runs there.
	 */
	private void fetchTrackInfo(AudioItem item, LoadResult content) {
		loadTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new Radio76218PlayItemTask(this, item, content));
		}
	}


	/**
	 * Sets the mode on both the screen's and the service's playlist and stores it under
	 * "PLAYLIST_MODE"; the menu calls pass null text, so only the shuffle indicator shows a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setMode(mode);
		}
		Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (svcPlaylist != null) {
			svcPlaylist.setMode(mode);
		}
    	
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
		    SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored mode is in place before this method
				// returns.
				editor.commit();
		    }
    	}
    	
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Sets the repeat mode on the service and the playlist and stores it under "REPEAT_MODE",
	 * which the repeat indicator in onClick reads back to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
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

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}	
	}
	
	/**
	 * Play and pause are shown as opposites, and pause appears only while playing and the service
	 * holds this same playlist.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean isPlayingThis = playing && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
            }
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
            }
		}		
	}
	
	/**
	 * A null URL gives false; any other URL gives true unless it equals lastHtml.
	 */
	private boolean hasNewTrack(String u) {
		if (u != null && !u.equals(lastHtml))
			return true;
		return false;
	}

   
	/**
	 * The index is used both for the playlist and for the adapter, so the adapter must be set and
	 * hold the same items in the same order.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentTrack(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
				
			// Start playback
			audioService.setResumeIfPaused(false);
			
			// The action and class come from the service instance, and the track index travels as
			// an extra.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
            startService(playIntent);
			// Clearing the cached title view makes the next updateNowPlaying look it up again and
			// write the new now-playing text into it.
			trackTitleView = null;
            // Bind to Service
            if (!connected) {
            	bindRequested = true;
            	bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
				updateNowPlaying();
            }
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Adds listOffset to the clicked row; negative results are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(lv, v, position, id);
	}
	
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// A single toast is created lazily and reused with new text on each call.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

    /**
     * Maps a RingtoneManager type to its label and throws IllegalArgumentException for any other
     * value.
     */
    private String soundTypeLabel(int ringtoneType) {
    	String type;
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		type = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		type = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		type = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return type;
    }

    /**
     * The time view is looked up on first use and cached; without one nothing is shown.
     */
    private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
    }
    
    /**
     * statusText is recorded before the view lookup, so the text is saved even when the view is
     * missing.
     */
    final void setTitleText(String text) {
    	statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);   		
		}
		if (trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }
    
    /**
     * The playlist manager gets the new playlist through its static setCurrentPlaylist, while the
     * intent carries the resource array ids, the file name and the save-after flag.
     */
    final void expandPlaylist() {
		// Start service to expand playlist
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio76218_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Radio76218/radio_playlist_403249_260045_76218")
                .setLoadMode(LoadMode.AUTOMATIC)
                .setMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null) {
		    Radio76218_PlaylistManager.setCurrentPlaylist(newPlaylist);
		    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76218_track_files);
		    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76218_track_titles);
		    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76218_track_descriptions);
		    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76218_track_types);
		    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76218_playlist.json");
		    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until a PLAYLIST_EXPANDED broadcast, or an ERROR broadcast with
			// ERROR_EXPANDING status, hides it.
			showRefreshProgress();
        } else {
			// When no playlist could be built, the list is redrawn with the current playlist
			// instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
        }
    }

	/**
	 * Prefers the screen's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getMode();
    		} else if (audioService != null) {
    			mode = audioService.getPlaylistMode();
    		} else {
    			mode = PlaylistMode.SEQUENTIAL; // default mode
    		}
    	}
    	return mode;
	}

	/**
	 * Stores the first visible row and the top of its view, for example row 4 scrolled 20 pixels
	 * up gives listIndex 4 and listTop -20, plus the playlist's player state and current track
	 * when a playlist exists.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// Get preferences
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
	 * True only when a service and a playlist exist and the service holds the same playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()));
	}
	
	private boolean isPhoneDevice() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone, so ringtone options are offered.
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Prefers the service's now-playing text unless it is the no_track text, adding the item URI
	 * when the item allows it; otherwise describes the playlist's current item; with nothing found
	 * it shares the app name.
	 */
	private Intent createShareIntent() {
		String s = "";
		if (audioService != null && audioService.hasTrack()) {
			String d = audioService.getNowPlayingText();
			if (d != null && d.length() > 0 && !d.equals(getString(R.string.no_track)))
				s = getString(R.string.listening_to, d);
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shareWithUri()) {
					if (s.length() > 0)
						s += " ";
					s += item.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentTrack() != -1) {
			AudioItem item = playlist.getCurrentItem();
			s = describeItem(item);
		}
		
		if (s.length() == 0) {
			s = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, s);
		return shareIntent;
	}
	
	/**
	 * Without a refresh item yet, the request is remembered in progressActive and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}
	
	/**
	 * Clears the deferred request too, so a later menu build does not start a spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Does nothing unless the service holds this playlist, so another station's playback never
	 * writes into these views.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				// The title is written only when the cached title view is missing, which is the
				// case after playTrack or onStop cleared it.
				if (trackTitleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows "0:00".
				if (position != -1) {
					setTimeText(TimeFormat.format(position));
				} else {	
					setTimeText("0:00");
				}
				// The progress updater is posted once, one second later, and only while playing.
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Hands the playlist to the manager through its static current playlist and asks it to write
	 * the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.action.SAVE", null, this, Radio76218_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76218_playlist.json");
		Radio76218_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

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
	 * Play, pause and stop are sent as service intents; play first gives the service this playlist
	 * and the current track index, or 0 without a playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
				// Player type 3 matches the type used in the bind intent in onStart.
				playIntent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
				startService(playIntent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent actionIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(actionIntent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent actionIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(actionIntent);
			}
		}
		else if (id == R.id.prev) {
			// When the service plays another playlist, prev only moves this list's current track
			// and redraws; otherwise the service is told to skip back.
			boolean same = isPlayingThisPlaylist();
			if (!same) {
				if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else {
				Intent actionIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
				startService(actionIntent);
			}
		}
		else if (id == R.id.next) {
			// Same split as prev: a local cursor move with a manual reason, or a next request to
			// the service.
			boolean same = isPlayingThisPlaylist();
			if (!same) {
				if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else {
				Intent actionIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(actionIntent);
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
			// The current repeat mode is read from the stored name, defaulting to OFF; valueOf
			// throws if the stored name is not a RepeatMode constant.
			RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast each step.
			switch (mode) {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// onCreateContextMenu stores the adapter position as the item id and the action as the
		// group id, so listOffset is added here once.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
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
				// Shares the selected item's description, or the app name when the description is
				// empty.
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String s = describeItem(selectedItem);
							if (s.length() == 0) {
								s = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Records the item and opens dialog 3, whose onPrepareDialog starts the
						// info fetch.
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Downloads are skipped for items that are not downloadable and for live
						// streams; this group asks for autoplay after download.
						if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
							
							// Add item to cache
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUrl(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selectedItem.getUrl());
								intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", true);
								startService(intent);
							}
						}						
					}
				}
				break;
			case 12:
				// Download only
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Same checks as group 11, but the download does not start playback
						// afterwards.
						if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
							
							// Add item to cache
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUrl(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selectedItem.getUrl());
								intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				// Cancel loading
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUrl());									
					}
				}
				break;
			case 14:
				// Play
				playTrack(position);
				break;
			case 15:
				// Play
				playTrack(position);
				break;
			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					// Pauses only when the service holds this playlist and the chosen row is its
					// current track.
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
						audioService.refresh();
						audioService.setResumeIfPaused(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				// STOP
				if (audioService != null && playlist != null) {
					// Stops only under the same condition as pause.
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
						audioService.refresh();
						audioService.setResumeIfPaused(false);
						// Start service
						Intent actionIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(actionIntent);						
					}
				}
				break;
			case 18:
				// Clear bookmark
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					// For the playing track the service's resume position is also cleared; for any
					// track the stored position under its key is set to 0 when a cache service
					// exists, and the list is redrawn when anything changed.
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
						audioService.refresh();
						audioService.setResumeIfPaused(false);
						audioService.clearResumePosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getTrackKey(position), 0);
						}
						refresh = true;
					} else {
						// Clear bookmark
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getTrackKey(position), 0);
							refresh = true;
						}
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Deletes the cached file through the bound cache service or, without one,
						// through a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUrl());
						} else {
							Intent actionIntent = new Intent("com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							actionIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", selectedItem.getUrl());
							startService(actionIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups, and an item id of -1, go to the superclass.
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Add controls
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(View.NO_ID);
			View v = controls.inflate();
			if (v == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView t = (TextView) v.findViewById(R.id.track_title);
				if (t != null) {
					try {
						// Sets the track title to a light grey; the catch keeps a bad color string
						// from stopping onCreate.
						int color = Color.parseColor("#bebebe");
						t.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		// Set up listeners for playback controls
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
		
		// Style action bar
    	if (themeId == -1) {
    		themeId = ActionBarHelper.getThemeId(this);
    	}

    	ActionBar bar = getSupportActionBar();
    	if (bar != null) {
			// The action bar is styled with the shared theme helper and then themed with themeId.
			ActionBarHelper.setup(bar, false, styleHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, themeId);
    	}

		ListView lv = getListView();
		// Long presses on the list open the menu built by onCreateContextMenu.
		registerForContextMenu(lv);

		// Set background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76218_background_image);
		}
		
		// Set frosting
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			// A half-transparent dark grey ARGB color laid over the background image.
			v.setBackgroundColor(0x7f333333);
		}
		
		// Restore instance state
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			// Restores the dialog and fetch state, the track-info fields, the title and the
			// refresh flags from a previous instance.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// Restore state
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item means a fetch was running, which changes the maximum age
			// passed to loadPlaylist below.
			if (pendingItem != null) {
				gettingTrackInfo = true;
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
				// The restored title is written back so it shows before the service reports again.
				setTitleText(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a launch without saved state may auto-start playback in refreshList.
		firstLoad = savedInstanceState == null;
		// If the playlist is not being loaded
		
		if (!Radio76218_PlaylistManager.isLoading(this)) {
			// Use the arrays to determine if the playlist can be resolved dynamically
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio76218_track_types, R.array.Radio76218_track_files);
			// An expandable playlist is loaded from the saved file by the manager, and the refresh
			// action is offered.
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean checkExpiry = !showingTrackInfo && !gettingTrackInfo;
				// 86,400,000 ms is 24 hours; when a track-info dialog was showing or being
				// fetched, 0 is passed instead.
				long maxAge = checkExpiry ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// Otherwise build the playlist from the resource arrays
				playlist = new PlaylistBuilder(this)
				.setPath("Radio76218/radio_playlist_403249_260045_76218")
				.setTracks(this, R.array.Radio76218_track_files, R.array.Radio76218_track_titles, R.array.Radio76218_track_descriptions, R.array.Radio76218_track_types)
				.setLoadMode(LoadMode.AUTOMATIC)
				.setMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName()).build();
				// A playlist built from the resource arrays is available at once, so the list is
				// filled here.
				refreshList(lv);
			}
			
		} else {
			// Only determine expandability on a first load
			if (savedInstanceState == null) {
			    playlistExpandable = Playlist.isExpandable(this, R.array.Radio76218_track_types, R.array.Radio76218_track_files);
			    needRefreshAction = playlistExpandable;
			}
			// An expansion still running from before shows the spinner, deferred until the menu
			// exists if needed.
			if (Radio76218_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);		
        
		LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, content);

		ServiceHelper.init(this);

		// Records the rotation at creation time.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
 		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset position is used for the lookup, while the raw position is stored as each
		// item id so the selection handler adds the offset exactly once.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {		   		
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			 // The ringtone option needs both the flag and a device with telephony.
			 if (ringtoneEnabled && isPhoneDevice()) {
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
		// Dialog 2 shows track info, 3 is the loading spinner and 0 is the about box; each is
		// created once and then prepared in onPrepareDialog every time it is shown.
		switch (id) {
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio76218ResetOnClick(this))
						.setOnCancelListener(new Radio76218ResetOnCancel(this))
						.create();
				break;
	
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the spinner goes to a listener that can stop the running fetch.
				progress.setOnCancelListener(new Radio76218CancelLoadListener(this));
				dialog = progress;
				break;
	
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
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
		// The share provider gets its history file and the current share intent; otherwise the
		// share item is removed.
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept and remembered only for expandable playlists; a spinner
		// requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressActive) {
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
		// Cancels the running fetch, stops the blink indicator and pending progress updates, and
		// drops the background drawable before the activity goes.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		// Cleared so any later callback finds no service.
		audioService = null;
		if (progressHelper != null) {
			progressHelper.stop();
		}
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// Stop is sent as an intent to the service; without a service the item still counts as
			// handled.
			case R.id.stop:
				if (audioService != null) {
            		// Start service
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);						
				}
				handled = true;
				break;
				
			// The list position is saved before the playlist is rebuilt, so refreshList can
			// restore it afterwards.
			case R.id.refresh:
				savePreferences();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
				
			// The shuffle items leave handled false, so after the mode changes the item still goes
			// on to ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			// The repeat items count as handled only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled= true;
				}
				break;
			
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled= true;
				}
				break;
			
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled= true;
				}
				break;
				
			// This item ends with the no_current_track toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService svc = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Items not handled here go to ActionBarHelper first and then to the superclass.
		return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause keeps the list position that refreshList restores on the next
		// load.
		savePreferences();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section of dialog 2 shows its heading, divider and text only when its field is
		// non-empty, and hides all three otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (t != null) {
					// An empty or missing title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						t.setText(trackInfoTitle);
					} else {
						t.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View tv1a = trackInfoView.findViewById(R.id.artist_heading);
				View tv1b = trackInfoView.findViewById(R.id.artist_line);
				TextView tv1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (tv1a != null)
						tv1a.setVisibility(View.VISIBLE);
					if (tv1b != null)
						tv1b.setVisibility(View.VISIBLE);
					if (tv1 != null) {
						tv1.setText(trackInfoArtist);
						tv1.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv1a != null)
						tv1a.setVisibility(View.GONE);
					if (tv1b != null)
						tv1b.setVisibility(View.GONE);
					if (tv1 != null)
						tv1.setVisibility(View.GONE);
				}
				
				View tv2a = trackInfoView.findViewById(R.id.album_heading);
				View tv2b = trackInfoView.findViewById(R.id.album_line);
				TextView tv2 = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (tv2a != null)
						tv2a.setVisibility(View.VISIBLE);
					if (tv2b != null)
						tv2b.setVisibility(View.VISIBLE);
					if (tv2 != null) {
						tv2.setText(trackInfoAlbum);
						tv2.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv2a != null)
						tv2a.setVisibility(View.GONE);
					if (tv2b != null)
						tv2b.setVisibility(View.GONE);
					if (tv2 != null)
						tv2.setVisibility(View.GONE);
				}

				View tv3a = trackInfoView.findViewById(R.id.year_heading);
				View tv3b = trackInfoView.findViewById(R.id.year_line);
				TextView tv3 = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (tv3a != null)
						tv3a.setVisibility(View.VISIBLE);
					if (tv3b != null)
						tv3b.setVisibility(View.VISIBLE);
					if (tv3 != null) {
						tv3.setText(trackInfoYear);
						tv3.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv3a != null)
						tv3a.setVisibility(View.GONE);
					if (tv3b != null)
						tv3b.setVisibility(View.GONE);
					if (tv3 != null)
						tv3.setVisibility(View.GONE);
				}
				
				View tv4a = trackInfoView.findViewById(R.id.shoutcast_heading);
				View tv4b = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView tv4 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (tv4a != null)
						tv4a.setVisibility(View.VISIBLE);
					if (tv4b != null)
						tv4b.setVisibility(View.VISIBLE);
					if (tv4 != null) {
						tv4.setText(trackInfoShoutcast);
						tv4.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv4a != null)
						tv4a.setVisibility(View.GONE);
					if (tv4b != null)
						tv4b.setVisibility(View.GONE);
					if (tv4 != null)
						tv4.setVisibility(View.GONE);
				}

				View tv5a = trackInfoView.findViewById(R.id.description_heading);
				View tv5b = trackInfoView.findViewById(R.id.description_line);
				TextView tv5 = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (tv5a != null)
						tv5a.setVisibility(View.VISIBLE);
					if (tv5b != null)
						tv5b.setVisibility(View.VISIBLE);
					if (tv5 != null) {
						tv5.setText(trackInfoDescription);
						tv5.setVisibility(View.VISIBLE);
						
						// The scroll is posted so it runs after the dialog has laid out the new
						// text.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new Radio76218ScrollToPosition(this, sv));
						}
					}
				} else {
					if (tv5a != null)
						tv5a.setVisibility(View.GONE);						
					if (tv5b != null)
						tv5b.setVisibility(View.GONE);
					if (tv5 != null)
						tv5.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				boolean isLiveStream = item.getTrackType().isLiveStream();
				// For a live stream the metadata query runs only when hasNewTrack says its URL
				// differs from lastHtml; otherwise an empty result is shown at once.
				if (isLiveStream) {
					// Query the stream unless its last metadata page was bad
					if (hasNewTrack(item.getUrl())) {
						pendingItem = item;
						final Radio76218TrackCallback cb = new Radio76218TrackCallback(this, item);
						
						MetadataTask2 task = new MetadataTask2(cb);
						loadTask = task;
						task.execute(item.getUrl());
					} else {
						fetchTrackInfo(item, LoadResult.empty());
					}
				} else {
					pendingItem = item;
					Radio76218TrackInfoCallback cb = new Radio76218TrackInfoCallback(this, item);

					// An asset path gets the playlist's audio folder in front, for example folder
					// "audio" and URL "a.mp3" open "audio/a.mp3".
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(cb);
						loadTask = task;
						try {

							String uri = item.getUrl();
        					String folder = playlist != null ? playlist.getAudioFolder() : null;
	        				if (folder != null && !"".equals(folder)) {
	        					uri = folder + "/" + uri;
	        				}
							AssetFileDescriptor fd = getAssets().openFd(uri);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							
							loadTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new Radio76218ShowTrackInfoTask(this, item));
							}
						}
					} else {						
						// Any other item has its URL read by MetadataTask in the background.
						MetadataTask task = new MetadataTask(cb);
						loadTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Radio76218TrackInfoErrorToast(this));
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
		
		// Reload or re-expand an expandable playlist
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio76218_PlaylistManager.readStatus(this);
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
		// Kept until onResume, when the list view exists and can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		// Restore the list state saved in onSaveInstanceState
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list state. This will be restored in onResume()
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// The item is stored only when a fetch is running, so a missing key tells onCreate there
		// was none.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			// The scroll position is read from the live dialog view only while track info is
			// showing; otherwise the last stored value is not written.
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateActionBar(bar, themeId);

		// The playback mode is reread from preferences on each start.
		playerMode = PodcastPreferences.getPlaybackMode(this);
		
		// bindRequested stops a second bind while a connection is pending. onStop resets both
		// flags, connected or pending.
		if (!connected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev260045.app403249.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Add broadcast receivers
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// Refreshes title, time and buttons for playback that changed while stopped.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on each stop unless the manager is already saving one.
		if (playlistExpandable && !Radio76218_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinds whether the bind finished or is still pending, then clears both flags so the
		// next onStart binds again.
		if (connected || bindRequested) {
			unbindService(audioConnection);
			connected = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next use looks them up again, and the spinner state is
		// reset.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio76218 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Updates the screen from service broadcasts, but only while the service holds this playlist;
	 * broadcasts about other playback are ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio76218 radio;

		public AudioServiceReceiver(Radio76218 radio) {
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (radio.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.STATE");
					intent.getIntExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0);
					// The STATE extra must name a PlaybackState constant; valueOf throws for a
					// null or unknown name.
					switch (PlaybackState.valueOf(state)) {
					case Preparing:
						// Preparing writes the service's now-playing text, shows pause, stops
						// blinking and resets the seek bar and time.
						if (radio.audioService != null) {
							radio.setTitleText(radio.audioService.getNowPlayingText());
						}
						setPlayButtons(radio, true);
						stopBlinking(radio);
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						setTime(radio, "0:00");
						break;
					case Stopped:
						resetProgress(radio);
						setPlayButtons(radio, false);
						stopBlinking(radio);
						// Stopping clears the title unless it already shows the no_track text.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTitleText("");
						}
						break;
					case Playing:
						radio.updateNowPlaying();
						setPlayButtons(radio, true);
						stopBlinking(radio);
						break;
					case Paused:
						// A pause shows the play button and starts the blinking time.
						setPlayButtons(radio, false);
						startBlinking(radio);
						break;
					default:
						break;
					}
					
					// Update list display
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}	 
					
				} else if ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals(action)) {
					// The position goes to both the seek bar and the time text, or only the time
					// text when there is no seek bar; a missing extra counts as 0.
					if (radio.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						setTime(radio, formatPosition(position));
					} else {
						int offset = intent.getIntExtra("com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0);
						setTime(radio, formatPosition(offset));
					}
				} else if ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track text; non-empty text is blanked while the
					// service is stopped and the title is not the no_track text, matching the
					// Stopped case above.
					if (nowPlayingText != null && nowPlayingText.length() != 0) {
						if (radio.audioService != null
								&& radio.audioService.getState() == PlaybackState.Stopped
								&& radio.statusText != null
								&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					} else {
						nowPlayingText = radio.getString(R.string.no_track);
					}
					radio.setTitleText(nowPlayingText);
				} else if ("com.mivorio.dev260045.app403249.broadcast.ERROR".equals(action)) {
					// A playback error message replaces the title.
					String errorText = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE");
					if (errorText != null) {
						radio.setTitleText(errorText);
					}
				}
			}
		}
	}

	/**
	 * Applies playlists delivered by the playlist manager and turns its outcomes into screen
	 * updates.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio76218 radio;

		public PlaylistManagerReceiver(Radio76218 radio) {
			this.radio = radio;	
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced: the service is refreshed when it has no
				// playlist or holds one that is the same as the old screen playlist.
				boolean refreshAudioService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSame(radio.playlist));
				RepeatMode repeatMode = defaultRepeatMode();
	        	PlaylistMode playlistMode = radio.getPlaylistMode();
	        	Playlist newPlaylist = Radio76218_PlaylistManager.getCurrentPlaylist();
	        	if (newPlaylist != null) {
	        		// The delivered playlist gets repeat OFF and the screen's current playlist
	        		// mode, then is synced to the service, shown and saved back to the file.
	        		radio.playlist = newPlaylist;
	        		radio.playlist.setRepeatMode(repeatMode);
	        		radio.playlist.setMode(playlistMode);
	        		syncServicePlaylist(radio, radio.playlist);
	    			refreshListView(radio, radio.getListView());
	    			radio.savePlaylist();
		    		if (refreshAudioService) {
		    			// Hand the new playlist to the service
		    			radio.audioService.setPlaylist(radio.playlist);
		    			radio.audioService.refresh();
		    		}
		    		radio.updateNowPlaying();
		    		// Paused playback of this playlist resumes blinking after the reload.
		    		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
		    			startBlinking(radio);
		    		}
				}
	    	} else if ("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist to load, the playlist is expanded from the resource
				// arrays.
				radio.expandPlaylist();
	    	} else if ("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a loaded playlist, without saving, since the expand request
				// already asked the manager to save.
				boolean refreshAudioService = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSame(radio.playlist));
				RepeatMode repeatMode = defaultRepeatMode();
	        	PlaylistMode playlistMode = radio.getPlaylistMode();
	        	Playlist newPlaylist = Radio76218_PlaylistManager.getCurrentPlaylist();
	        	if (newPlaylist != null) {
	        		radio.playlist = newPlaylist;
	        		radio.playlist.setRepeatMode(repeatMode);
	        		radio.playlist.setMode(playlistMode);
	        		syncServicePlaylist(radio, radio.playlist);
	    			refreshListView(radio, radio.getListView());

	    			if (refreshAudioService) {
		    			// Hand the new playlist to the service
		    			radio.audioService.setPlaylist(radio.playlist);
		    			radio.audioService.refresh();
		    		}
				}
	    		
		    	// The spinner is hidden even when no playlist was delivered.
		    	radio.hideRefreshProgress();
				
	        } else if ("com.mivorio.dev260045.app403249.Radio76218.PlaylistManager.broadcast.ERROR".equals(action)) {
	        	String statusName = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS");
				PlaylistStatus status = null;
				if (statusName != null) {
					// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// hides the spinner.
					status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
				    }
				}
	        }
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio76218 radio;

		public SetRingtoneReceiver(Radio76218 radio) {
			this.radio = radio;	
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	boolean done = "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals(action);
	    	if (!done) {
	    		"com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals(action);
	    	}
		}
	}
}
