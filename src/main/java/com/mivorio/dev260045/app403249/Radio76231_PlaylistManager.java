package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages the loading, expanding and saving of the playlist<br><br>An <a href="http://developer.android.com/reference/android/app/IntentService.html">IntentService</a> that loads the playlist from storage, expands it from string-array resources and saves it.<br><br>Expected Intent actions are:<br><br>com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.LOAD<br>Intent parameters are:<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME<br>filename to load<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS<br>maximum age of the stored playlist<br>Broadcasts an intent with the following actions:<br>com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_LOADED<br>Successful load<br>com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED<br>Unsuccessful load<br><br>com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.EXPAND<br>Intent parameters are:<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID<br>resource Id of string-array of file names<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID<br>resource Id of string-array of descriptions<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID<br>resource Id of string-array of titles<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID<br>resource Id of string-array of track types<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING<br>boolean value indicating whether to save the playlist after expanding or not, defaults to false<br>com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME<br>filename to save to after expansion<br>Broadcasts an intent with the following actions:<br>com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_EXPANDED<br>Successful expansion<br><br>com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.SAVE<br>Saves the current playlist to com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME<br><br>com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.CANCEL<br>Passed to onStartCommand on PlaylistManager. Attempts to interrupt any process that is currently running (loading or expanding.)<br><br>Failures are broadcast with com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.ERROR
 *
 */
public class Radio76231_PlaylistManager extends IntentService {
				
	/**		 
	 * A cancelled flag, set by the cancel action. If true, processing is halted
	 */
	private volatile boolean cancelled;
	
	/**
	 * Playlist loader/saver
	 */
	private volatile PlaylistStore loader;
	
	/**
	 * Playlist builder
	 */
	private volatile PlaylistBuilder expander;		

	/**
	 * Current playlist, shared by all instances
	 */
	private static Playlist currentPlaylist = null;		

	/**
	 * Status
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * The name passed to IntentService names its worker thread. The instance field starts as
	 * UNKNOWN, but the persisted status read by getStatus does not change until the first
	 * setStatus call.
	 */
	public Radio76231_PlaylistManager() {
		super( "Radio76231_PlaylistManager" );
		status = PlaylistStatus.UNKNOWN;
	}

	
	/**
	 * Get current playlist.
	 * @return playlist, possibly null
	 */
	static Playlist getCurrentPlaylist() {
		// Shared by every instance. It is replaced only by a successful, uncancelled load or
		// expansion, or by setCurrentPlaylist.
		return currentPlaylist;
	}	
	
	/**
	 * Blocking method to load playlist from storage
	 * @param filename file to load
	 * @param timeFrame maximum age in milliseconds, not checked if 0 or less
	 * @return playlist, or null if it was not loaded or is stale
	 */
	private Playlist loadPlaylist( String filename, long timeFrame ) {
		Playlist playlist = null;
		
		loader = new PlaylistStore();
		if( loader != null ) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// request. Example: with timeFrame 86400000 (24 hours) and a file last modified 25
				// hours earlier, timeDiff is 90000000. That exceeds the limit, so the playlist is
				// STALE.
				long timestamp = System.currentTimeMillis();
				loader.readFromFile( this, filename );
				// A cancelled or failed load that threw nothing returns null. A failed one sets
				// ERROR_LOADING; a cancelled one leaves the status unchanged (LOADING).
				if( ! loader.isCancelled() && ! loader.hasFailed() ) {
					long timeDiff = timestamp - loader.timestamp;
					// A negative difference means the modification time is later than the start of
					// the request, and it is also treated as stale. A timeFrame of 0 or less skips
					// the age check entirely.
					if( timeFrame > 0 && ( timeDiff < 0 || timeDiff > timeFrame )) {
						setStatus( PlaylistStatus.STALE );
					} else {
						playlist = loader.createPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				} else if( loader.hasFailed() ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status and is not logged, so receivers can tell it
				// apart from a read error.
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch (IOException e) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		
		return playlist;
	}
	
	/**
	 * Get the current playlist status
	 * @param context context used to read the shared preferences
	 * @return stored status, or UNKNOWN
	 */
	static PlaylistStatus getStatus( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE. The file name and the "STATUS" key must match those used in
		// setStatus.
		SharedPreferences sp = context.getSharedPreferences( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager", 0 );
		if( sp != null ) {
			if( sp.contains( "STATUS" )) {
				// valueOf throws IllegalArgumentException for a name that is no longer a
				// PlaylistStatus constant. Renaming a constant therefore breaks values already
				// stored on the device.
				status = PlaylistStatus.valueOf( sp.getString( "STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Set current playlist
	 * @param newPlaylist
	 */
	static void setCurrentPlaylist( Playlist newPlaylist ) {
		currentPlaylist = newPlaylist;
	}
	
	/**
	 * Blocking call, should only be called from onHandleIntent.
	 * @param playlist playlist to save
	 * @param filename file to save to
	 */
	private void savePlaylist( Playlist playlist, String filename ) {
		
		// Starts as failed, so any path that does not complete a save reports ERROR_SAVING.
		boolean saveFailed = true;

		// check arguments
		
		if( playlist == null || filename == null || "".equals( filename )) {
			saveFailed = true;
		} else {
			
			// create loader and save
			
			setStatus( PlaylistStatus.SAVING );
			loader = new PlaylistStore( playlist );
			if( loader != null ) {
				saveFailed = false;
				try {
					loader.writeToFile( this, filename );
				} catch (IOException e) {
					e.printStackTrace();
					saveFailed = true;
				}
				
			}
						
		}
		
		if( saveFailed ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			// filename can be null or empty here. broadcastError leaves out the FILENAME extra
			// only when it is null.
			broadcastError( filename, null );
		} else {			
			setStatus( PlaylistStatus.SAVED );
			Intent result = new Intent();
			result.setAction( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			result.addCategory( "android.intent.category.DEFAULT" );
			result.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename  );
			sendBroadcast( result );			
		}
	}
	
	/**
	 * Set status and save it to shared preferences
	 * @param status playlist new status
	 */
	private void setStatus( PlaylistStatus status ) {
		
		// save new status
		
		this.status = status;
		
		// store replacement status in SharedPreferences
		
		SharedPreferences preferences = getSharedPreferences( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager", 0 );			
		if( preferences != null ) {
			SharedPreferences.Editor editor = preferences.edit();
			if( editor != null ) {
				editor.putString( "STATUS", status.name() );
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows. Receivers calling getStatus then see it.
				editor.commit();
			}
		}		
	}

	/**
	 * Broadcast an error and the current status
	 * @param filename file name, may be null
	 * @param playlistId playlist id, may be null
	 */
	private void broadcastError(String filename, String playlistId ) {
		Intent errorIntent = new Intent();
		errorIntent.setAction( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.ERROR" );
		errorIntent.addCategory( "android.intent.category.DEFAULT" );
		// Reports the instance field, so callers must call setStatus before broadcasting.
		errorIntent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name() );
		if( filename != null ) {
			errorIntent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename );
		}
		if( playlistId != null ) {
			errorIntent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", playlistId );
		}			
		sendBroadcast( errorIntent );
	}
	// static methods
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Is this service expanding?
	 * @param context
	 * @return boolean
	 */
	static boolean isExpanding( ContextWrapper context ) {
		// Reads the persisted status, so it works from any context without a reference to the
		// service. A status left by a process that ended mid-operation stays until the next
		// setStatus.
		return ( getStatus( context ) == PlaylistStatus.EXPANDING );	
	}

	/**
	 * Is this service loading or expanding?
	 * @param context
	 * @return boolean
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		
		PlaylistStatus status = getStatus( context );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );	
		
	}
	
	/**
	 * Is this service saving or expanding?
	 * @param context
	 * @return boolean
	 */
	static boolean isSavingOrExpanding( ContextWrapper context ) {
		
		PlaylistStatus status = getStatus( context );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );	
		
	}

	
	// overrides
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled when the service is destroyed.
		if( status != PlaylistStatus.SAVING ) {
			if( loader != null ) {
				if( loader.isRunning() || loader.isPending() ) {
					// The loader is cancelled by writing its state field directly.
					loader.state = TaskState.CANCELLED;
				}
			}
		}
		if( expander != null ) {
			if( expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. CANCEL is acted on in
	 * onStartCommand and also reaches this queue, where it does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.LOAD".equals(action)) {
				
				// load from storage
				
				setStatus( PlaylistStatus.LOADING );

				final String filename = intent.getStringExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME" );
				// The default maximum age, 86400000 ms, is 24 hours.
				final long timeFrame = intent.getLongExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				Playlist playlist = null;
				// A missing or empty file name fails without touching storage.
				if( filename == null || "".equals( filename )) {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				} else {
					playlist = loadPlaylist( filename, timeFrame );
			
					// Cancellation is checked after the load returns and wins over a loaded
					// playlist. That playlist is discarded and currentPlaylist stays unchanged.
					if( cancelled ||
						(loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {

						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
						
					} else if( playlist != null ) {					
						
						// broadcast result

						if( playlist != null ) {
							Intent result = new Intent();
							result.setAction( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_LOADED" );
							result.addCategory( "android.intent.category.DEFAULT" );
							// Set before sending, so receivers calling getCurrentPlaylist see the
							// new playlist.
							currentPlaylist = playlist;
							result.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename  );
							sendBroadcast( result );
						}
					} else {
						Intent result = new Intent();
						result.setAction( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
						result.addCategory( "android.intent.category.DEFAULT" );
						// The status tells receivers the reason, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						result.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name() );
						result.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename );
						sendBroadcast( result );			
					}
				}
				
			} else if( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.EXPAND".equals(action) ) {
		
				// expand from string-array resources
				
				setStatus( PlaylistStatus.EXPANDING );

				// Local copy, so a setCurrentPlaylist call during expansion does not change the
				// source.
				final Playlist playlist = currentPlaylist;
				
				String playlistId = null;
				if( playlist != null ) {
					// keep the playlist ID in case of failure
					
					playlistId = playlist.getId();

					// A missing id extra leaves 0, which is not a valid resource id, and
					// getStringArray then throws Resources.NotFoundException.
					final int fileNamesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int tracksResId = intent.getIntExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String expandedFileName = intent.getStringExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME" );
					// "".equals(null) is false. With the flag set and no file name, a save is
					// still attempted and ends as ERROR_SAVING.
					final boolean doSave = ( ! "".equals( expandedFileName ) && intent.getBooleanExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ));
					
					// expand
					
					Playlist expanded = null;
					// The flag is only ever set to true. Once a cancel arrives, every later LOAD
					// or EXPAND handled by this instance reports cancellation.
					if( cancelled ) {
						
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.getId() );
						return;
						
					} else if( playlist != null ) {

						Resources resources = getResources();
						if( resources != null ) {
							
							// Stored in the field before building so onStartCommand and onDestroy
							// can cancel it from another thread.
							expander = new PlaylistBuilder( playlist.getId(), playlist.getTitle() );
							if( expander != null ) {
								
								// get string arrays
								
								final String[] uris = resources.getStringArray(fileNamesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] types = resources.getStringArray(tracksResId);
															
								expanded = expander
									.setDescription( playlist.getDescription() )
									.setImage( playlist.getImage() )
									.setType( playlist.getType() )
									.setOptions( playlist.getOptions() )
									.addTracks(uris, titles, descriptions, types)
									.build();
								
							}							
						}
					}
					
					// Cancellation wins over a built playlist, which is then discarded.
					if( expander != null && expander.isCancelled() ) {
						
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
						
					} else if( expanded != null ) {
						
						setStatus( PlaylistStatus.EXPANDED );
						
						// broadcast result 
													
						if( expanded != null ) {
							Intent result = new Intent();
							result.setAction( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							result.addCategory( "android.intent.category.DEFAULT" );
							// Replaced before sending so receivers see the expanded playlist.
							currentPlaylist = expanded;
							result.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", expanded.getId() );
							sendBroadcast( result );
						}
						
						// if necessary, save after expanding
						
						if( doSave ) {
							// Runs after PLAYLIST_EXPANDED is sent, so receivers may act before
							// the file is written. The outcome arrives separately as
							// PLAYLIST_SAVED or ERROR.
							savePlaylist( expanded, expandedFileName );
						}
						
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				} else {
					// With no current playlist, the error carries no playlist id.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, playlistId );
				}
				
			} else if( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.SAVE".equals(action)) {

				// save to storage

				setStatus( PlaylistStatus.SAVING );
				// Saves whatever is current at this moment. With no current playlist, this ends as
				// ERROR_SAVING.
				savePlaylist( currentPlaylist, intent.getStringExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME" ) );
				
			} else if( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.CANCEL".equals(action)) {
				
				// do nothing
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if( intent != null ) {
			final String action = intent.getAction();
			if( "com.mivorio.dev260045.app403249.Radio76231.PlaylistManager.action.CANCEL".equals(action)) {
				// Runs on the main thread before the intent is queued, so cancellation reaches
				// work already running on the worker thread. The shared fields are volatile for
				// this reason.
				cancelled = true;
				// cancel loader
				if( loader != null ) {
					loader.state = TaskState.CANCELLED;
				}
				// cancel expander
				if( expander != null ) {
					expander.cancel();
				}
				// stop as soon as possible
				stopSelf();
			}				
		}
		
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}	
}
