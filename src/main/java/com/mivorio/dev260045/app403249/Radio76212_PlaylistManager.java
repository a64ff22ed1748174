/*
 * Carries out playlist load, expand and save requests in sequence on the IntentService worker
 * thread and announces each result by broadcast with the filename, playlist id or status name. The
 * playlist of the last successful LOAD or EXPAND, or one given to setCurrentPlaylist, sits in a
 * static field that EXPAND and SAVE read. setStatus mirrors every status change into private
 * SharedPreferences, which the static getStatus helpers read from any context. CANCEL is
 * intercepted in onStartCommand on the main thread and sets volatile flags that the worker checks
 * once each long step returns.
 */
package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio76212_PlaylistManager extends IntentService {
	// *** named constants ***

	private static final String PREF_FILE_NAME = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager";
	/**
	 * Stores a PlaylistStatus constant name; getStatus converts it back with valueOf.
	 */
	private static final String PREF_KEY_STATUS = "STATUS";
	
	/**
	 * Shared across callers and not volatile; only successful LOAD or EXPAND requests and
	 * setCurrentPlaylist replace it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Matched with equals in onHandleIntent; any other action is ignored.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.action.CANCEL";
	
	/**
	 * These extra keys lack the per-service segment that the action strings have.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Each broadcast uses CATEGORY_DEFAULT; ERROR adds EXTRA_STATUS and whichever of filename or
	 * playlist id is known.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev260045.app403249.Radio76212.PlaylistManager.broadcast.ERROR";

	/**
	 * Null until a load succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Radio76212_PlaylistManager() {
		super("Radio76212_PlaylistManager");
	}
	
	/*
	 * Classes used in portions of this service asynchronously
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Kept after each EXPAND and not cleared, so its cancelled state is still seen by later LOAD
	 * requests in this instance.
	 */
	private volatile PlaylistBuilder playlistExpander;
	
	/*
	 * Indicates whether or not the user has commanded this service to stop
	 */
	private volatile boolean cancelled;
	
	/*
	 * The current status of this service
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Gives back a playlist only when the status ends FRESH; otherwise it returns null with STALE,
	 * NOT_FOUND or ERROR_LOADING, or with LOADING left in place after a quiet cancellation.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// load the playlist given the filename using the given maximum age
		// of the loaded data (in milliseconds)
		Playlist playlist = null;
		// A store is made for each read and published to the volatile field so a CANCEL or
		// onDestroy can mark it cancelled.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Taken before the read so reading time does not count toward the age.
				long now = System.currentTimeMillis();
				playlistStore.readFromFile(this, filename);
				// If the store ends cancelled but throws nothing, no status is set here and the
				// caller's LOADING remains; a failure without a throw sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// loaded without being cancelled or failing
					long age = now - playlistStore.timestamp;
					// Zero or negative maxAgeMillis skips the age test. Example: a limit of
					// 86400000 with a timestamp 7200000 ms old gives age 7200000, so FRESH; a
					// timestamp 500 ms in the future gives age -500, so STALE.
					if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
						playlist = playlistStore.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} // else keep the original status values
			} catch (FileNotFoundException fnfe) {
				// Caught ahead of IOException so a missing file is told apart as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Answers from the persisted value, so it works after the service stops and returns UNKNOWN if
	 * nothing was written; an unrecognised stored name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			String statusName = prefs.getString(PREF_KEY_STATUS,PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Success commits SAVED and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException from writeToFile commits ERROR_SAVING and broadcasts ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// save the playlist using the given filename and broadcast an intent
		// if it is successfully saved
		boolean error = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Takes over the playlistStore field; onDestroy does not cancel it while the status is
			// SAVING.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.writeToFile(this, filename);
					// made it here without error
					setStatus(PlaylistStatus.SAVED);
					// Sent after SAVED is committed so receivers reading getStatus see the final
					// state.
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					error = true;
				}
			}
			else {
				// could not create a PlaylistStore for the given playlist
				return;
			}
		}
		else {
			// bad or missing parameter values - could not save the playlist
			error = true;
		}
			
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		}
	}
	
	/**
	 * Sets the volatile field, then commits the name synchronously with commit(), so the value is
	 * readable through getStatus as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) { 
				editor.putString(PREF_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Uses the current status field, so callers set the failing status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Read the persisted status, so no running service instance is needed.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/*
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs after stopSelf; it cancels a pending or running store unless a save is in progress, and
	 * a pending or running builder.
	 */
	@Override
	public void onDestroy() {
		// shutdown anything gracefully that was started
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			// currently loading or building a playlist
			playlistStore.state = TaskState.CANCELLED;
		}
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			// currently expanding a playlist
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	/*
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The worker handles one intent at a time, so requests never overlap; CANCEL intents
		// arrive too and change nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted before reading so isLoadingOrExpanding is true throughout the load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 86400000 ms when absent; zero or less disables the age test.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					// cancelled is never cleared within this instance, so every later LOAD here
					// reports CANCELLED_LOADING; a builder cancelled by an earlier EXPAND also
					// triggers this branch.
					if (cancelled  || (playlistStore != null && playlistStore.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// the request was cancelled - override most recent status
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					} else {
						if (loadedPlaylist == null) {
							// failed to load the playlist
							Intent intent2 = new Intent();
							intent2.setAction(ACTION_PLAYLIST_NOT_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells the receiver why nothing loaded: NOT_FOUND, STALE or
							// ERROR_LOADING.
							intent2.putExtra(EXTRA_STATUS, status.name());
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
						else if (loadedPlaylist != null) {
							Intent intent2 = new Intent();
							intent2.setAction(ACTION_PLAYLIST_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced only on success; a failed or stale load keeps the previous
							// playlist.
							currentPlaylist = loadedPlaylist;
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so the source stays fixed even if setCurrentPlaylist runs during the
				// build.
				final Playlist playlist = currentPlaylist;  // use existing  
				if (playlist != null) {
					String playlistId = playlist.getId();

					// Absent extras become 0, which is no resource id, and every array is fetched,
					// so all four ids must be sent.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					final boolean saveAfterExpand = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)); 
					final Playlist expandedPlaylist;
					
					// This path already commits CANCELLED_EXPANDING and broadcasts, so the final
					// else-if checks that status and does not send a second error.
					if (cancelled) {
						// the request was cancelled - override most recent status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.getId());
						expandedPlaylist = null;
					}
					else {
						if (playlist != null) {
							Resources resources = getResources();
						    if (resources != null) {
						    	PlaylistBuilder builder = new PlaylistBuilder(playlist.getId(),playlist.getTitle());
						    	// Published to the volatile field before the arrays are read, so a
						    	// CANCEL during the build reaches this builder.
						    	playlistExpander = builder;
								if (playlistExpander != null) {
							    	String[] files = resources.getStringArray(filesResId);
							    	String[] titles = resources.getStringArray(titlesResId);
							    	String[] desc = resources.getStringArray(descResId);
							    	String[] types = resources.getStringArray(typesResId);
							    	// The id and title come from the constructor; description and
							    	// options are copied from the source, and the four arrays are
							    	// added together as tracks.
							    	expandedPlaylist = builder
							    			.setDescription(playlist.getDescription())
							    			.setOptions(playlist.getOptions())
											.addTracks(files,titles,desc,types)
											.build();
						    	} else {
						    		expandedPlaylist = null;
						    	}
						    }
						    else {
						    	expandedPlaylist = null;
						    }
						    	
						} else {
							expandedPlaylist = null;
						}
					}

					// check variables for status / error checking and errors
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// the request was cancelled - override most recent status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					} else if (expandedPlaylist != null) {
						// EXPANDED is broadcast first; a requested save then moves the status on
						// to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent intent2 = new Intent();
							intent2.setAction(ACTION_PLAYLIST_EXPANDED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(intent2);
						}

						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}

					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						// Covers a null build result or null resources without a cancellation; it
						// is skipped after the early cancel branch.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				} else {
					// no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Committed even when savePlaylist then rejects the input and sets ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;  // use existing  
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// nothing to do here; cancelling is handled in onStartCommand()
			}
		}
	}

	/*
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread ahead of the queue, so CANCEL acts while the worker is still
		// busy with an earlier request.
		if (intent!= null && ACTION_CANCEL.equals(intent.getAction())) {
			// set the cancelled flag so state can be checked during
			// method processing and call stopSelf() immediately
			cancelled = true;
			if (playlistStore != null) {
				// The store is stopped by setting its state field and the builder by cancel(); the
				// worker checks both after its step returns.
				playlistStore.state = TaskState.CANCELLED;
			}
			
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			
			stopSelf();
		}
		// The CANCEL intent still goes to super, is queued and reaches onHandleIntent, which
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
