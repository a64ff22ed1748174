/*
 * Runs a list screen for a radio playlist: it shows the playlist's items, sends play, pause, stop,
 * previous and next intents to an AudioService it binds to, and shows track details in dialogs.
 * When the track resource arrays are expandable, Radio76219_PlaylistManager loads, expands and
 * saves the playlist, and PlaylistManagerReceiver takes each result into the activity and the
 * service; otherwise the playlist is built directly from resources in onCreate.
 * AudioServiceReceiver carries state, position and now-playing broadcasts into the title, time,
 * seek bar and buttons, but only while isPlayingThisPlaylist holds. onStart binds the service and
 * registers the receivers, and onStop unbinds and unregisters them, so broadcasts reach the screen
 * only between the two. Track details come from showDialog(3): onPrepareDialog starts a load task,
 * and the result returns through postTrackInfo and setTrackInfo to the package-private track
 * fields.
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

public class Radio76219 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * True when Playlist.isExpandable says the resource arrays need expanding. It decides whether
	 * onCreate asks the playlist manager for the playlist, whether onStop saves it and whether
	 * onRestart reloads or re-expands it.
	 */
	private boolean expandable;
	/**
	 * True only when onCreate ran without saved state. updateList uses it once to start track 0
	 * and clears it only after both the playlist and the service are present, so the autostart
	 * waits for a later updateList call if the service is not yet connected.
	 */
	boolean initialLoad;
	private boolean retainingConfig;
	/**
	 * Scroll state of the list view, taken in onRestoreInstanceState and applied once in onResume,
	 * which then clears it.
	 */
	private Parcelable listState;
	/**
	 * The refresh menu item. It is set only when needsRefreshAction is true; showProgress and
	 * hideProgress swap its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Records that showProgress ran before refreshItem existed, so onCreateOptionsMenu can show
	 * the spinner once the item is found. It is saved under StartProgressWhenActionReady.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it when the playlist is
	 * expandable.
	 */
	private boolean needsRefreshAction;
	/**
	 * Whether the track info dialog is up. onPrepareDialog fills dialog 2 only while it is true,
	 * and onSaveInstanceState records the scroll offset only then.
	 */
	boolean showingTrackInfo;
	/**
	 * Content view of dialog 2, inflated once in onCreateDialog and searched again by
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info scroller, saved with the instance state and
	 * restored on recreation.
	 */
	int trackScrollY;
	/**
	 * This and the next five strings hold the track info dialog's contents. setTrackInfo fills
	 * them, onPrepareDialog shows them, and they survive recreation through the saved bundle.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose details are being fetched. It is set before showDialog(3) and saved as
	 * GettingTrackInfo, so a recreated activity knows a fetch was under way; postTrackInfo,
	 * onDestroy and a failed asset open clear it.
	 */
	AudioItem pendingItem;
	/**
	 * The running detail load, kept so onDestroy can cancel it.
	 */
	Cancellable loadTask;
	/**
	 * Compared by isNewHtml against an item URL and saved and restored under LastBad7Html. Being
	 * volatile, any thread's read sees the latest write.
	 */
	volatile String lastHtml;

	/**
	 * Builds share text for one item: its title, then the non-empty artist, album and year in
	 * brackets, then the URL when shareWithUri is true. With title "Song", artist "A", no album
	 * and year "1999" the text is "Song (A, 1999)" before wrapping. An item without a title falls
	 * back to its URL, or to an empty string when that is empty too.
	 */
	private String describeItem( final AudioItem aTrackInfo )
	{
		String desc = "";
		if ( aTrackInfo != null )
		{
			String title = aTrackInfo.getTitle();
			if ( title != null && title.length() > 0 )
			{
				String artist = aTrackInfo.getArtist();
				String album = aTrackInfo.getAlbum();
				String year = aTrackInfo.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// The bracket is added only when at least one of the three parts is present, so a
				// bare title gets no empty "()".
				if ( haveArtist || haveAlbum || haveYear )
				{
					title += " (";
					if ( haveArtist )
					{
						title += artist;
						if ( haveAlbum )
							title += ", " + album;
						if ( haveYear )
							title += ", " + year;
					}
					else if ( haveAlbum )
					{
						title += album;
						if ( haveYear )
							title += ", " + year;
					}
					else if ( haveYear )
					{
						title += year;
					}
					title += ")";
				}
				// The URL goes after the bracket, with a space in front, so an item that shares
				// its URI gives "Song (A) " followed by the URL.
				if ( aTrackInfo.shareWithUri() )
				{
					if ( title.length() > 0 )
						title += " ";
					title += aTrackInfo.getUrl();
				}
				desc = title;
			}
			else
			{
				String uri = aTrackInfo.getUrl();
				if ( uri != null && uri.length() > 0 )
					desc = aTrackInfo.getUrl();
				else
					desc = "";
			}
		}
		// A non-empty result passes through R.string.listening_to. An empty desc, as for a null
		// item, is returned as it is.
		if ( desc.length() > 0 )
			desc = getString( R.string.listening_to, desc );
		return desc;
	}
	
	/**
	 * Asks SetRingtoneService to use the item at aIndex as a ringtone, notification or alarm
	 * sound. External storage must be mounted, a playlist must exist and the index must be valid.
	 * Each failed check shows a toast and sends nothing. The outcome comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setSound( final int aIndex, final int aType )
	{
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			if ( playlist != null )
			{
				AudioItem selectedItem = playlist.isValidIndex( aIndex ) ?
					playlist.getItem( aIndex ) : null;
				if ( selectedItem != null )
				{
					// A live stream has no fixed audio to install, so it is refused with a message
					// naming the sound type.
					if ( selectedItem.getTrackType().isLiveStream() )
					{
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, typeName( aType ) ), Toast.LENGTH_LONG ).show();
					}
					else if ( !hasPhone() && aType == RingtoneManager.TYPE_RINGTONE )
					{
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
					}
					else
					{
						// The service gets the item, the playlist's audio folder and the
						// RingtoneManager type. The three extra keys must match what
						// SetRingtoneService reads.
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", selectedItem );
						intent.putExtra( "com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder() );
						intent.putExtra( "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", aType );
						startService( intent );
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			}
			else
			{
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
		else // !MEDIA_MOUNTED
		{
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, typeName( aType ) ), Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist if it is no older than
	 * ageMillisecs. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
	 * makes the receiver expand the playlist again.
	 */
	private void loadPlaylist( final long ageMillisecs )
	{
		Intent intent = new Intent( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.action.LOAD", null, this, Radio76219_PlaylistManager.class );
		intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76219_playlist.json" );
		intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillisecs );
		startService( intent );
	}

	/**
	 * Created on the thread that builds the activity, so posted runnables run on that thread's
	 * looper, which is the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate; -1 means it was not read.
	 */
	private int rotation = -1;

	/**
	 * Puts the current playlist on screen. It creates a PlaylistAdapter the first time and
	 * otherwise hands the new playlist to the existing adapter. It then restores the list position
	 * that savePosition stored. On the first load it may also start playback.
	 */
	void updateList( final ListView aList )
	{
		if ( aList != null )
		{
			if ( getListAdapter() == null )
			{
				setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio76219 ) );
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if ( adapter != null )
					adapter.setPlaylist( playlist );
			}
			// getPreferences is the activity's own preference file, the same one savePosition
			// writes listIndex and listTop to, so the list reopens at the row and pixel offset it
			// had.
			SharedPreferences prefs = getPreferences( MODE_PRIVATE );
			if ( prefs != null )
			{
				int index = prefs.getInt( "listIndex", 0 );
				int top = prefs.getInt( "listTop", 0 );
				getListView().setSelectionFromTop( index, top );
			}
			// Autostart happens at most once. It starts track 0 when the service is idle, or when
			// it is stopped on a different playlist, so it never interrupts something the service
			// is already playing.
			if ( initialLoad && playlist != null && audioService != null )
			{
				boolean samePlaylist = playlist.isSame( audioService.getPlaylist() );
				// && binds tighter than ||, so this reads isIdle() || ( isStopped() && !
				// samePlaylist ).
				if ( audioService.isIdle() || audioService.isStopped() && ! samePlaylist )
				{
					playTrack( 0 );
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Reports the end of a detail load. loadTask and pendingItem are cleared first so a later
	 * request starts fresh. The result is posted to the handler, so TrackLoadRunnable runs on the
	 * UI thread even when the caller is a background task.
	 */
	void postTrackInfo( final AudioItem aTrack, final LoadResult arResolved )
	{
		loadTask = null;
		pendingItem = null;
		if ( handler != null )
			handler.post( new TrackLoadRunnable( this, aTrack, arResolved ) );
	}

	// Fills the track info fields from the item and its stream metadata.
	void setTrackInfo( final AudioItem aItem, final LoadResult aTrack )
	{
		// LoadResult.empty() is compared by identity. postTrackInfo receives it when a live
		// item's page is unchanged, and then only the item's own title is shown.
		if ( aTrack != null && aTrack != LoadResult.empty() )
		{
			// Uses the platform line separator, so a title of "Station" and a song of "Tune" give
			// "Station", a blank line, then "Tune".
			String lineSeparator = System.getProperty( "line.separator" );
			if ( aTrack.getSongTitle().length() > 0 )
				trackTitle = aItem.getTitle() + lineSeparator + lineSeparator + aTrack.getSongTitle();
			else
				trackTitle = aItem.getTitle();
			// A stream status of zero reads as offline and any other value as online. Listener
			// counts and bitrate each follow on their own line through formatted resource strings.
			trackShoutcast = new StringBuilder()
				.append( aTrack.getStreamStatus() != 0
					? getString( R.string.metadata_status_online )
					: getString( R.string.metadata_status_offline ) )
				.append( lineSeparator )
				.append( getString( R.string.metadata_current_listeners,
					aTrack.getCurrentListeners(), aTrack.getUniqueListeners() ) )
				.append( lineSeparator )
				.append( getString( R.string.metadata_peak_listeners, aTrack.getPeakListeners() ) )
				.append( lineSeparator )
				.append( getString( R.string.metadata_max_listeners, aTrack.getMaxListeners() ) )
				.append( lineSeparator )
				.append( getString( R.string.metadata_bitrate, aTrack.getBitrate() ) )
				.toString();
		}
		else
		{
			trackTitle = aItem.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always blanked here, so after a load the dialog shows only
		// title, stream status and description.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = aItem.getDescription();
	}

	// Hands the given playlist to the service, keeping the current track where possible.
	void applyPlaylistToService( final Playlist aPlaylist )
	{
		// Nothing happens until the service is connected and a playlist is given.
		if ( audioService != null && aPlaylist != null )
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if ( oldPlaylist != null )
			{
				Playlist.debugDump();
				// This block runs only when the service's playlist is not identical to the
				// activity's current playlist. If it is not even the same playlist as aPlaylist,
				// the method returns at once and the service keeps what it has.
				if ( ! oldPlaylist.isIdentical( playlist ) )
				{
					if ( ! oldPlaylist.isSame( aPlaylist ) )
						return;
					// Carries the playing track across. The old playlist's current index is kept
					// if its item still matches the service's current item. Otherwise the
					// service's current item is looked up in the new playlist, first as an item
					// and then by URL; a miss leaves -1.
					int index = oldPlaylist.getCurrentTrack();
					if ( index == -1 || ! AudioItem.isSameTrack( oldPlaylist.getItem( index ), audioService.getCurrentItem() ) )
					{
						AudioItem item = audioService.getCurrentItem();
						if ( item != null )
						{
							index = aPlaylist.indexOfItem( item );
							if ( index == -1 )
								index = aPlaylist.indexOfUri( item.getUrl() );
						}
						else
						{
							index = -1;
						}
					}
					// Only a valid index is applied, so a track that vanished leaves the new
					// playlist's current track as it was.
					if ( aPlaylist.isValidIndex( index ) )
						aPlaylist.setCurrentTrack( index );
				}
				// The new playlist takes the service's playback state, so play and pause
				// indicators stay correct after the swap.
				aPlaylist.setPlayerState( audioService.getState() );
			}
			audioService.setPlaylist( aPlaylist );
			audioService.refresh();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service maps it to.
	 */
	boolean isCached( final String aUri )
	{
		return cacheService != null && aUri != null && aUri.length() > 0 &&
			new File( cacheService.getPath( aUri ) ).exists();
	}

	/**
	 * Applies the playlist mode to both the activity's playlist and the service's playlist, which
	 * may be the same object. The mode is stored under PLAYLIST_MODE in the shared AudioActivity
	 * preferences, and a non-empty message is toasted.
	 */
	private void setPlaylistMode( final PlaylistMode aMode, final String aMessage )
	{
		if ( playlist != null )
			playlist.setMode( aMode );
        // This local variable hides the field for the rest of the method, so the next call targets
        // the service's playlist, not the activity's.
        Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
		if ( playlist != null )
			playlist.setMode( aMode );
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString( "PLAYLIST_MODE", aMode.name() );
				editor.commit();
			}
		}
		if ( aMessage != null && aMessage.length() > 0 )
			showToast( aMessage );
	}

	/**
	 * Same pattern as setPlaylistMode for repeat. The value stored under REPEAT_MODE is what the
	 * repeat toggle in onClick reads back to pick the next mode.
	 */
	private void setRepeatMode( final RepeatMode aMode, final String aMessage )
	{
		if ( audioService != null )
			audioService.setRepeatMode( aMode );
		if ( playlist != null )
			playlist.setRepeatMode( aMode );
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString( "REPEAT_MODE", aMode.name() );
				editor.commit();
			}
		}
		if ( aMessage != null && aMessage.length() > 0 )
			showToast( aMessage );
	}

	/**
	 * Shows the pause button while playing and the play button otherwise, never both. "Playing"
	 * also requires the service to be on this playlist, so another screen's playback shows a play
	 * button here. Views are looked up again when the fields are null.
	 */
	private void updatePlayButtons( final boolean aPlaying )
	{
		final boolean playing = aPlaying && isPlayingThisPlaylist();
		if ( playButton == null )
			playButton = (ImageButton) findViewById( R.id.play );
		if ( playButton != null )
		{
			if ( playing )
				playButton.setVisibility( View.GONE );
			else
				playButton.setVisibility( View.VISIBLE );
		}
		if ( pauseButton == null )
			pauseButton = (ImageButton) findViewById( R.id.pause );
		if ( pauseButton != null )
		{
			if ( playing )
				pauseButton.setVisibility( View.VISIBLE );
			else
				pauseButton.setVisibility( View.GONE );
		}
	}

	/**
	 * True only for a non-null string that differs from lastHtml. While lastHtml is null, any
	 * non-null string counts as new, so the first live request always fetches.
	 */
	private boolean isNewHtml( final String aHtml )
	{
		boolean newHtml = aHtml != null && ! aHtml.equals( lastHtml );
		return newHtml;
	}

	/**
	 * Starts the track at aTrackIndex. The list adapter must already be set, as updateList does,
	 * because the item is read through it.
	 */
	private void playTrack( final int aTrackIndex )
	{
		if ( playlist != null )
			playlist.setCurrentTrack( aTrackIndex );
		AudioItem track = (AudioItem) getListAdapter().getItem( aTrackIndex );
		if ( track != null && audioService != null )
		{
			// The service gets this playlist and is refreshed before the play intent, so
			// TRACK_INDEX refers to this playlist's tracks. Resume-if-paused is turned off so the
			// chosen track starts instead of a paused one resuming.
			audioService.setPlaylist( playlist );
			audioService.refresh();
			audioService.setResumeIfPaused( false );
			Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
			intent.putExtra( "com.mivorio.dev260045.app403249.extra.TRACK_INDEX", aTrackIndex );
			startService( intent );
			// Clearing titleView makes the next refreshPlayback look it up again and rewrite the
			// now-playing title.
			titleView = null;
			// If the service is not bound yet, the same intent is used to bind; bindRequested
			// stops onStart from binding a second time. Once bound, the screen is refreshed at
			// once.
			if ( ! serviceBound )
			{
				bindRequested = true;
				bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
			}
			else
			{
				refreshPlayback();
			}
		}
	}

	/**
	 * Reuses one Toast, so quick successive messages replace each other instead of queueing. Empty
	 * or null messages are ignored.
	 */
	private void showToast( final String aMessage )
	{
		if ( aMessage != null && aMessage.length() > 0 )
		{
			if ( toast == null )
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			if ( toast != null )
			{
				toast.setText( aMessage );
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException; setSound is only called with these three types.
	 */
	private String typeName( final int aType )
	{
		String name = null;
		switch ( aType )
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString( R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString( R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString( R.string.alarm_sound );
				break;
			default:
				throw new IllegalArgumentException( "Invalid type: " + aType );
		}
		return name;
	}

	void setTimeText( final String aText )
	{
		if ( timeView == null )
			timeView = (TextView) findViewById( R.id.time_current );
		if ( timeView != null )
			timeView.setText( aText );
	}

	/**
	 * statusText keeps the text even while no view is found, so onSaveInstanceState can store it
	 * and onCreate can put it back.
	 */
	final void setTitleText( final String aText )
	{
		statusText = aText;
		if ( titleView == null )
			titleView = (TextView) findViewById( R.id.track_title );
		if ( titleView != null )
			titleView.setText( aText );
	}

	/**
	 * Stops the blink timer and makes the time view visible again. Nothing happens while timeView
	 * is null, which includes stopping the timer.
	 */
	private void stopBlink()
	{
		if ( progressTimer != null && timeView != null )
		{
			progressTimer.stop();
			timeView.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Started when playback pauses, via the Paused state broadcast and after a playlist load finds
	 * the service paused.
	 */
	void startBlink()
	{
		if ( progressTimer != null )
			progressTimer.start();
	}

	/**
	 * Puts the seek bar and the time text back to zero, as done when playback stops.
	 */
	private void resetProgress()
	{
		if ( seekBar == null )
			seekBar = (SeekBar) findViewById( R.id.seekbar );
		if ( seekBar != null )
			seekBar.setProgress( 0 );
		setTimeText( "0:00" );
	}

	/**
	 * -1 means no theme resolved yet; onCreate then asks ActionBarHelper for it.
	 */
	int themeId = -1;

	/**
	 * Null until the service connection supplies it, and null again after onDestroy. Most uses
	 * check it for null directly or through isPlayingThisPlaylist.
	 */
	AudioService audioService;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	private Toast toast = null;
	boolean serviceReady;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * serviceBound and bindRequested together stop duplicate bindService calls. onStop unbinds
	 * when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags decide which context menu entries appear and whether their actions run. As
	 * initialised, only sharing is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareHistoryEnabled = false;

	Playlist playlist;
	SeekBar seekBar;
	TextView timeView;
	private TextView titleView;
	private ImageView backgroundView;
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Runs BlinkRunnable3 repeatedly. It is started on pause and stopped on prepare, play, stop
	 * and destroy.
	 */
	RepeatingTask progressTimer = new RepeatingTask( new BlinkRunnable3( this ) );
	boolean blinkVisible;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	boolean pendingSave = false;
	
	/**
	 * Both connections hold the activity, through which the bound service objects reach this
	 * screen.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection( this );
	private ServiceConnection cacheConnection = new CacheServiceConnection3( this );
	CacheStore cacheStore;
	AudioCacheService cacheService;
	private CacheRefreshTaskV2 refreshTask;
	private static ThemeHelper themeHelper = new ThemeHelper();

	private static boolean enabled = true;

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed( this );
		super.onBackPressed();
	}

	@Override
	public void onClick( final View aView )
	{
		if ( aView != null )
		{
			// Buttons are told apart by view id. Ids without a branch do nothing.
			int id = aView.getId();
			if ( id == R.id.play )
			{
				if ( audioService != null )
				{
					// Hands this playlist to the service before playing, so pressing play switches
					// the service to this screen's playlist. The track is the playlist's current
					// one, or 0 when there is no playlist. PLAYER_TYPE carries the same value 3 as
					// the bind intent in onStart.
					audioService.setPlaylist( playlist );
					audioService.refresh();
					Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					intent.putExtra( "com.mivorio.dev260045.app403249.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0 );
					intent.putExtra( "com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3 );
					startService( intent );
				}
			}
			else if ( id == R.id.pause )
			{
				if ( audioService != null )
				{
					Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if ( id == R.id.stop )
			{
				if ( audioService != null )
				{
					Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if ( id == R.id.prev )
			{
				// While the service plays this playlist, previous and next go to the service.
				// Otherwise only the playlist's cursor moves and the list is redrawn, with no
				// playback started.
				if ( isPlayingThisPlaylist() )
				{
					Intent intent = new Intent( audioService.getPrevAction(), null, this, audioService.getClass() );
					startService( intent );
				}
				else if ( playlist != null )
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if ( id == R.id.next )
			{
				if ( isPlayingThisPlaylist() )
				{
					Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
					startService( intent );
				}
				else if ( playlist != null )
				{
					playlist.next( AdvanceReason.MANUAL );
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if ( id == R.id.indicator_shuffle_box )
			{
				// Anything other than SEQUENTIAL, including SHUFFLE, switches back to SEQUENTIAL.
				if ( currentMode() == PlaylistMode.SEQUENTIAL )
				{
					setPlaylistMode( PlaylistMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
				}
				else
				{
					setPlaylistMode( PlaylistMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
				}
			}
			else if ( id == R.id.indicator_repeat_box )
			{
				// The current repeat mode comes from the stored preference, OFF when unset, and
				// cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. An unknown stored name
				// makes valueOf throw.
				RepeatMode currentMode = RepeatMode.valueOf( getSharedPreferences( "com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE )
					.getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
				switch ( currentMode )
				{
					case OFF:
						setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
						break;
					case ONE_TRACK:
						setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
						break;
					case ALL_TRACKS:
						setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
						break;
					default:
						break;
				}
			}
		}
	}

	Runnable progressUpdate = new ProgressUpdateRunnable2( this );

	@Override
	public boolean onContextItemSelected( final android.view.MenuItem aItem )
	{
		// Group ids not handled below and items whose id is -1 go to the superclass, which decides
		// processed.
		boolean processed = true;
		int index = aItem.getItemId();
		if ( index != -1 )
		{
			// The group ID selects the command; the item ID is the position of the tapped row.
			index += listOffset;
			switch ( aItem.getGroupId() )
			{
				case 14: // play now
				{
					playTrack( index );
					break;
				}
				case 15: // play next
				{
					playTrack( index );
					break;
				}
				case 16: // pause
				{
					// Pause and stop act only when the tapped row is the current track of the
					// playlist the service is playing, so they never stop a different track.
					if ( audioService != null )
					{
						boolean playing = playlist != null &&
							playlist.isSame( audioService.getPlaylist() ) &&
							playlist.isCurrentTrack( index );
						if ( playing )
						{
							audioService.refresh();
							audioService.setResumeIfPaused( false );
							Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
							startService( intent );
						}
					}
					break;
				}
				case 17: // stop
				{
					if ( audioService != null )
					{
						boolean playing = playlist != null &&
							playlist.isSame( audioService.getPlaylist() ) &&
							playlist.isCurrentTrack( index );
						if ( playing )
						{
							audioService.refresh();
							audioService.setResumeIfPaused( false );
							Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
							startService( intent );
						}
					}
					break;
				}
				case 18: // clear
				{
					// Clearing resets the stored position of the track to 0 under its track key in
					// the cache service. When the tapped track is playing, the service's resume
					// position is also dropped and resume-if-paused turned off. The list is
					// redrawn only when something changed.
					if ( audioService != null && playlist != null )
					{
						boolean playing = playlist.isSame( audioService.getPlaylist() ) &&
							playlist.isCurrentTrack( index );
						boolean madeChanges = false;
						if ( playing )
						{
							audioService.refresh();
							audioService.setResumeIfPaused( false );
							audioService.clearResumePosition();
							if ( cacheService != null )
							{
								cacheService.putInt( playlist.getTrackKey( index ), 0 );
							}
							madeChanges = true;
						}
						else if ( cacheService != null )
						{
							cacheService.putInt( playlist.getTrackKey( index ), 0 );
							madeChanges = true;
						}
						if ( madeChanges )
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if ( adapter != null )
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case 1: // ringtone
				{
					if ( ringtoneEnabled )
						setSound( index, RingtoneManager.TYPE_RINGTONE );
					break;
				}
				case 2: // notification sound
				{
					if ( notificationEnabled )
						setSound( index, RingtoneManager.TYPE_NOTIFICATION );
					break;
				}
				case 3: // alarm sound
				{
					if ( alarmEnabled )
						setSound( index, RingtoneManager.TYPE_ALARM );
					break;
				}
				case 4: // share
				{
					// The share text comes from describeItem. When that is empty, as for an item
					// without title or URL, it falls back to "listening to" and the app name.
					if ( shareEnabled )
					{
						Intent intent = null;
	    				if ( playlist != null )
	    				{
							AudioItem audioItem = playlist.getItem( index );
							if ( audioItem != null )
							{
			    				String text = describeItem( audioItem );
								if ( text.length() == 0 )
									text = getString( R.string.listening_to, ActionBarHelper.getAppName( this, themeId ) );
								intent = new Intent( Intent.ACTION_SEND );
								intent.setType( "text/plain" );
								intent.putExtra( Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
							}
	    				}
	    				else
	    				{
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
	    				}
						if ( intent != null )
							startActivity( intent );
					}
					break;
				}
				case 11: // download and play
				{
					// Downloads skip missing items, items not marked downloadable and live
					// streams. A bound cache service is called directly; otherwise an intent
					// starts AudioCacheService with the URL and AUTOPLAY true.
					if ( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null && audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream() )
						{
							if ( cacheService != null )
							{
								cacheService.download( audioItem.getUrl(), false, true );
							}
							else
							{
								Intent intent = new Intent( "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl() );
								intent.putExtra( "com.mivorio.dev260045.app403249.extra.AUTOPLAY", true );
								startService( intent );
							}
						}
					}
					break;
				}
				case 12: // download
				{
					// Same checks as the download-and-play case. The fallback intent carries
					// AUTOPLAY false.
					if ( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null && audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream() )
						{
							if ( cacheService != null )
							{
								cacheService.download( audioItem.getUrl(), false, false );
							}
							else
							{
								Intent intent = new Intent( "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl() );
								intent.putExtra( "com.mivorio.dev260045.app403249.extra.AUTOPLAY", false );
								startService( intent );
							}
						}
					}
					break;
				}
				case 13: // cancel download
				{
					// Cancelling needs the bound cache service; with no binding nothing is sent.
					if ( playlist != null && cacheService != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null )
						{
							cacheService.cancelDownload( audioItem.getUrl() );
						}
					}
					break;
				}
				case 19: // delete
				{
					// Deletes the cached copy through the bound service, or through a DELETE
					// intent to AudioCacheService when not bound.
					if ( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null )
						{
							if ( cacheService != null )
							{
								cacheService.deleteCachedFile( audioItem.getUrl() );
							}
							else
							{
								Intent intent = new Intent( "com.mivorio.dev260045.app403249.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "com.mivorio.dev260045.app403249.extra.FROM_URI", audioItem.getUrl() );
								startService( intent );
							}
						}
					}
					break;
				}
				case 6: // track info
				{
					if ( playlist != null )
					{
						// The item is stored as pendingItem before showDialog(3), because
						// onPrepareDialog for the progress dialog reads it to start the load.
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null )
						{
							boolean isLive = audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							showDialog( 3 );
						}
					}
					break;
				}
				default:
					processed = super.onContextItemSelected( aItem );
					break;
			}
		}
		else // index == -1
		{
			processed = super.onContextItemSelected( aItem );
		}
		return processed;
	}

	@Override
	public void onCreate( final Bundle aSavedState )
	{
		// Order in onCreate: layout and controls, theme and action bar, list and background, saved
		// state, then playlist source. The playlist step needs the restored showingTrackInfo and
		// pendingItem to pick the load age.
		super.onCreate( aSavedState );

		setContentView( R.layout.audio_list );

		// Inflate the radio controls into the stub
		ViewStub stub = (ViewStub)findViewById( R.id.music_controls );
		// The stub is replaced by the radio controls layout. An inflated id of -1 keeps the id the
		// layout itself declares. If inflation yields no view, the stub is hidden.
		if ( stub != null )
		{
			stub.setLayoutResource( R.layout.radio_controls );
			stub.setInflatedId( -1 );
			View view = stub.inflate();
			if ( view != null )
			{
				TextView text = (TextView)view.findViewById( R.id.track_title );
				if ( text != null )
				{
					try
					{
						String value = "#bebebe";
						// Color.parseColor throws IllegalArgumentException on a bad value. It is
						// caught below and the default text colour stays.
						int color = Color.parseColor( value );
						text.setTextColor( color );
					}
					catch ( IllegalArgumentException e ) { }
				}
			}
			else
			{
				stub.setVisibility( View.GONE );
			}
		}

		// Only play, pause and stop get click listeners here.
		playButton = (ImageButton) findViewById( R.id.play );
		if ( playButton != null )
			playButton.setOnClickListener( this );
		pauseButton = (ImageButton) findViewById( R.id.pause );
		if ( pauseButton != null )
			pauseButton.setOnClickListener( this );
		stopButton = (ImageButton) findViewById( R.id.stop );
		if ( stopButton != null )
			stopButton.setOnClickListener( this );

		// Restore the theme, if needed.
		if ( themeId == -1 )
			themeId = ActionBarHelper.getThemeId( this );

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null )
		{
			ActionBarHelper.setup( actionBar, false, themeHelper.resolve( this, "classic" ) );
			ActionBarHelper.applyTheme( this, actionBar, themeId );
		}

		ListView listView = getListView();
		registerForContextMenu( listView );
		
		// Set the background image and background frosting color.
		backgroundView = (ImageView)findViewById( R.id.background_image );
		if ( backgroundView != null )
		{
			ImageLoader.loadImage( backgroundView, getResources(), R.drawable.radio76219_background_image );
		}
		// The frosting view gets a fixed packed ARGB colour int drawn over the background image.
		View frosting = findViewById( R.id.background_frosting );
		if ( frosting != null )
		{
			int colorValue = 2134061875;
			frosting.setBackgroundColor( colorValue );
		}

		boolean fetchingRestoredTrackInfo = false;
        // Restores everything onSaveInstanceState wrote. A track info fetch counts as being
        // restored when either a pending item or an open dialog was saved.
        if ( aSavedState != null )
        {
        	showingTrackInfo = aSavedState.getBoolean( "ShowingTrackInfo" );
        	lastHtml = aSavedState.getString( "LastBad7Html" );
        	String message = "got mLastBad7Html: " + lastHtml;
        	pendingItem = aSavedState.getParcelable( "GettingTrackInfo" );
        	fetchingRestoredTrackInfo = pendingItem != null || showingTrackInfo;
        	trackTitle = aSavedState.getString( "TrackInfoTitle" );
        	trackAlbum = aSavedState.getString( "TrackInfoAlbum" );
        	trackArtist = aSavedState.getString( "TrackInfoArtist" );
        	trackYear = aSavedState.getString( "TrackInfoYear" );
        	trackShoutcast = aSavedState.getString( "TrackInfoShoutcast" );
        	trackDescription = aSavedState.getString( "TrackInfoDescription" );
        	trackScrollY = aSavedState.getInt( "TrackInfoScrollY", 0 );
			statusText = aSavedState.getString( "StatusText" );
			if ( statusText != null )
				setTitleText( statusText );
        	refreshPending = aSavedState.getBoolean( "StartProgressWhenActionReady" );
        	needsRefreshAction = aSavedState.getBoolean( "NeedRefreshAction" );
        	expandable = aSavedState.getBoolean( "PlaylistIsExpandable" );
        }

        // Only a fresh start, with no saved bundle, may autostart playback in updateList.
        initialLoad = aSavedState == null;

		// When the manager is not busy, the playlist source is chosen here. An expandable playlist
		// is loaded from the saved file; any other playlist is built at once from the resource
		// arrays and shown.
		if ( ! Radio76219_PlaylistManager.isLoading( this ) )
		{
			expandable = Playlist.isExpandable( this, R.array.Radio76219_track_types, R.array.Radio76219_track_files );
			if ( expandable )
			{
				needsRefreshAction = true;

				// Accept a saved playlist up to a day old, unless track info is being restored.
				loadPlaylist( ! showingTrackInfo && ! fetchingRestoredTrackInfo ? 86400000L : 0L );
			}
			else
			{
				// The built playlist takes its mode from currentMode and always starts with repeat
				// OFF, since no playlist exists yet to read it from.
				playlist = new PlaylistBuilder( this )
					.setPath( "Radio76219/radio_playlist_403249_260045_76219" )
					.setTracks( this, R.array.Radio76219_track_files, R.array.Radio76219_track_titles,
						R.array.Radio76219_track_descriptions, R.array.Radio76219_track_types )
					.setLoadMode( LoadMode.AUTOMATIC )
					.setMode( currentMode() )
					.setRepeatMode( RepeatMode.OFF )
					.setOwnerClass( getClass().getName() )
					.build();
				updateList( listView );
			}
		}
		else // PlaylistManager.isLoading
		{
			// The manager is already working, for example after recreation mid-load. Its broadcast
			// will deliver the playlist to the receivers that onStart registers. On a fresh start
			// expandable is still computed so the refresh item appears.
			if ( aSavedState == null )
			{
				expandable = Playlist.isExpandable( this, R.array.Radio76219_track_types, R.array.Radio76219_track_files );
				needsRefreshAction = expandable;
			}
			// A running expansion shows the spinner. If the menu is not built yet, showProgress
			// only marks refreshPending.
			if ( Radio76219_PlaylistManager.isExpanding( this ) )
				showProgress();
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		LinearLayout contentLayout = (LinearLayout)findViewById( R.id.contentLayout );
		LifecycleHelper.onCreate( this, contentLayout );

		ServiceHelper.init( this );
		// The current display rotation is read once at creation.
		Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		if ( display != null )
		{
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu( final ContextMenu aMenu, final View aView, final ContextMenu.ContextMenuInfo aMenuInfo )
	{
		super.onCreateContextMenu( aMenu, aView, aMenuInfo );
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)aMenuInfo;
		// Menu items carry the row position as their id. onContextItemSelected adds listOffset
		// back to get the playlist index.
		int index = listOffset + menuInfo.position; // Get the tapped row
		boolean valid = playlist != null && playlist.isValidIndex( index );
		// No items are added for an invalid row, so the menu then stays empty apart from what the
		// superclass added.
		if ( valid && playlist != null )
		{
			AudioItem audioItem = playlist.getItem( index );
			if ( audioItem != null )
			{
				aMenu.setHeaderTitle( audioItem.getTitle() );
				aMenu.add( 6, menuInfo.position, 0, R.string.audio_context_menu_track_info );
			}
			else
			{
				aMenu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			// The ringtone entry also needs telephony, matching the check setSound makes.
			if ( ringtoneEnabled && hasPhone() )
				aMenu.add( 1, menuInfo.position, 0, R.string.audio_context_menu_ringtone );
			if ( notificationEnabled )
				aMenu.add( 2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound );
			if ( alarmEnabled )
				aMenu.add( 3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound );
			if ( shareEnabled )
				aMenu.add( 4, menuInfo.position, 0, R.string.audio_context_menu_share );
		}
	}

	// Handle the creation of dialogs
	@Override
	protected Dialog onCreateDialog( final int aId )
	{
		// Managed dialogs: the platform calls this once per id and onPrepareDialog before each
		// showing. So dialog 2's view is inflated once and refilled each time it is shown.
		Dialog dialog = null;
		switch ( aId )
		{
			case 0: // about
			{
				dialog = AboutDialogFactory.createAboutDialog( this );
				break;
			}
			case 2: // track info
			{
				LayoutInflater inflater = LayoutInflater.from( this );
				trackInfoView = inflater.inflate( R.layout.audio_track_info, null );
				dialog =
					new AlertDialog.Builder( this )
						.setTitle( R.string.track_info_dialog_title )
						.setView( trackInfoView )
						.setPositiveButton( android.R.string.ok, new DismissClickListener( this ) )
						.setOnCancelListener( new DismissCancelListener( this ) )
						.create();
				break;
			}
			case 3: // progress
			{
				// Indeterminate because the load reports no progress. Cancelling it goes to
				// CancelLoadListener.
				ProgressDialog pd = new ProgressDialog( this );
				dialog = pd;
				pd.setMessage( getString( R.string.getting_track_info ) );
				pd.setIndeterminate( true );
				pd.setOnCancelListener( new CancelLoadListener( this ) );
				break;
			}
			default:
				dialog = super.onCreateDialog( aId );
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu( final Menu aMenu )
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.radio_list_options_menu, aMenu );
		// With share history on, the share action provider gets a history file and the current
		// share intent; otherwise the share item is removed.
		if ( shareHistoryEnabled )
		{
			MenuItem shareItem = aMenu.findItem( R.id.share );
			if ( shareItem != null )
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if ( shareActionProvider != null )
				{
					shareActionProvider.setShareHistoryFileName( "share_history.xml" );
					shareActionProvider.setShareIntent( buildShareIntent() );
				}
			}
		}
		else
		{
			aMenu.removeItem( R.id.share );
		}
	    inflater.inflate( R.menu.default_options_menu, aMenu );
	    // refreshItem exists only when the refresh action is wanted. A showProgress call that came
	    // before this menu existed is replayed here.
	    if ( needsRefreshAction )
	    {
			refreshItem = aMenu.findItem( R.id.refresh );
            if ( refreshPending )
            {
            	showProgress();
            }
	    }
	    else
	    {
			refreshItem = null;
			aMenu.removeItem( R.id.refresh );
	    }
		return super.onCreateOptionsMenu( aMenu );
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any running detail load and drops the service reference.
		LifecycleHelper.onDestroy( this );
		super.onDestroy();
		AudioService service = audioService;
		if ( loadTask != null )
		{
			loadTask.cancel( true );
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;
		stopBlink();
		// Removes the progressUpdate callback that refreshPlayback posts on timeView, so it does
		// not run after destroy.
		if ( timeView != null )
			timeView.removeCallbacks( progressUpdate );
		// Drops the background image and drawable so the view no longer holds them.
		if ( backgroundView != null )
		{
			backgroundView.setImageDrawable( null );
			backgroundView.setBackgroundDrawable( null );
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick( final ListView aList, final View aView, final int aPosition, final long anId)
	{
		// Rows map to playlist indices through listOffset. A negative result starts nothing but
		// still reaches the superclass.
		final int index = listOffset + aPosition;
		if ( index >= 0 )
		{			
			playTrack( index );
		}
		super.onListItemClick( aList, aView, aPosition, anId );
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem aItem )
	{
		// Handling is chained: this method's own ids first, then ActionBarHelper, then the
		// superclass, each tried only if the earlier ones left processed false.
		boolean processed = false;
		int id = aItem.getItemId();
		if ( id == R.id.stop )
		{
			if ( audioService != null )
			{
				Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
				startService( intent );
			}
			processed = true;
		}
		else if ( id == R.id.refresh )
		{
			// The list position is saved before expanding, so updateList can restore it when the
			// expanded playlist arrives.
			savePosition();
			expandPlaylist();
			processed = true;
		}
		else if ( id == R.id.share )
		{		
			startActivity( buildShareIntent() );
			processed = true;
		}
		else if ( id == R.id.shuffle_mode_on )
		{
			// The shuffle items leave processed false, so after setting the mode they are still
			// offered to ActionBarHelper and the superclass.
			setPlaylistMode( PlaylistMode.SHUFFLE, null );
		}
		else if ( id == R.id.shuffle_mode_off )
		{
			setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
		}
		else if ( id == R.id.repeat_mode_off )
		{
			// The repeat items count as handled only when a playlist exists. Without one they fall
			// through to the helpers.
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.OFF, null );
				processed = true;
			}
		}
		else if ( id == R.id.repeat_mode_single )
		{
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				processed = true;
			}
		}
		else if ( id == R.id.repeat_mode_all )
		{
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				processed = true;
			}
		}
		else if ( id == R.id.goto_current_track )
		{
			Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show(); 
			processed = true;
		}
		if ( processed == false )
			processed = ActionBarHelper.onOptionsItemSelected( this, aItem );
		if ( processed == false )
			processed = super.onOptionsItemSelected( aItem );
		return processed;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause( this );
		super.onPause();
		// Saves the list position and the playlist's player state and current track each time the
		// screen leaves the foreground.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog( final int aId, final Dialog aDialog )
	{
		super.onPrepareDialog( aId, aDialog );
		switch ( aId )
		{
			case 2: // track info
			{
				// Each of the five sections below has a heading, a line and a text view. A section
				// is shown only when its string is non-empty, and every view is null-checked
				// because the layout may lack it.
				if ( showingTrackInfo && trackInfoView != null )
				{
					TextView titleText = (TextView) trackInfoView.findViewById( R.id.title_text );
					if ( titleText != null )
					{
						String title = trackTitle;
						if ( title != null && title.length() > 0 )
							titleText.setText( title );
						else
							titleText.setText( getString( R.string.track_has_no_title ) );
					}
					View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
					View artistLine = trackInfoView.findViewById( R.id.artist_line );
					TextView artistText = (TextView) trackInfoView.findViewById( R.id.artist_text );
					if ( trackArtist != null && trackArtist.length() > 0 )
					{
						if ( artistHeading != null )
							artistHeading.setVisibility( View.VISIBLE );
						if ( artistLine != null )
							artistLine.setVisibility( View.VISIBLE );
						if ( artistText != null )
						{
							artistText.setText( trackArtist );
							artistText.setVisibility( View.VISIBLE );
						}
					}
					else
					{
						if ( artistHeading != null )
							artistHeading.setVisibility( View.GONE );
						if ( artistLine != null )
							artistLine.setVisibility( View.GONE );
						if ( artistText != null )
							artistText.setVisibility( View.GONE );
					}
					View albumHeading = trackInfoView.findViewById( R.id.album_heading );
					View albumLine = trackInfoView.findViewById( R.id.album_line );
					TextView albumText = (TextView) trackInfoView.findViewById( R.id.album_text );
					if ( trackAlbum != null && trackAlbum.length() > 0 )
					{
						if ( albumHeading != null )
							albumHeading.setVisibility( View.VISIBLE );
						if ( albumLine != null )
							albumLine.setVisibility( View.VISIBLE );
						if ( albumText != null )
						{
							albumText.setText( trackAlbum );
							albumText.setVisibility( View.VISIBLE );
						}
					}
					else
					{
						if ( albumHeading != null )
							albumHeading.setVisibility( View.GONE );
						if ( albumLine != null )
							albumLine.setVisibility( View.GONE );
						if ( albumText != null )
							albumText.setVisibility( View.GONE );
					}
					View yearHeading = trackInfoView.findViewById( R.id.year_heading );
					View yearLine = trackInfoView.findViewById( R.id.year_line );
					TextView yearText = (TextView) trackInfoView.findViewById( R.id.year_text );
					if ( trackYear != null && trackYear.length() > 0 )
					{
						if ( yearHeading != null )
							yearHeading.setVisibility( View.VISIBLE );
						if ( yearLine != null )
							yearLine.setVisibility( View.VISIBLE );
						if ( yearText != null )
						{
							yearText.setText( trackYear );
							yearText.setVisibility( View.VISIBLE );
						}
					}
					else
					{
						if ( yearHeading != null )
							yearHeading.setVisibility( View.GONE );
						if ( yearLine != null )
							yearLine.setVisibility( View.GONE );
						if ( yearText != null )
							yearText.setVisibility( View.GONE );
					}
					View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
					View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
					TextView shoutcastText = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
					if ( trackShoutcast != null && trackShoutcast.length() > 0 )
					{
						if ( shoutcastHeading != null )
							shoutcastHeading.setVisibility( View.VISIBLE );
						if ( shoutcastLine != null )
							shoutcastLine.setVisibility( View.VISIBLE );
						if ( shoutcastText != null )
						{
							shoutcastText.setText( trackShoutcast );
							shoutcastText.setVisibility( View.VISIBLE );
						}
					}
					else
					{
						if ( shoutcastHeading != null )
							shoutcastHeading.setVisibility( View.GONE );
						if ( shoutcastLine != null )
							shoutcastLine.setVisibility( View.GONE );
						if ( shoutcastText != null )
							shoutcastText.setVisibility( View.GONE );
					}
					View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
					View descriptionLine = trackInfoView.findViewById( R.id.description_line );
					TextView descriptionText = (TextView) trackInfoView.findViewById( R.id.description_text );
					if ( trackDescription != null && trackDescription.length() > 0 )
					{
						if ( descriptionHeading != null )
							descriptionHeading.setVisibility( View.VISIBLE );
						if ( descriptionLine != null )
							descriptionLine.setVisibility( View.VISIBLE );
						if ( descriptionText != null )
						{
							descriptionText.setText( trackDescription );
							descriptionText.setVisibility( View.VISIBLE );
							// The saved scroll offset is applied through a runnable posted to the
							// scroller, so it runs after this prepare call instead of during it.
							ScrollView scroller = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
							if ( scroller != null )
							{
								scroller.post( new ScrollToPositionRunnable3( this, scroller ) );
							}
						}
					}
					else
					{
						if ( descriptionHeading != null )
							descriptionHeading.setVisibility( View.GONE );
						if ( descriptionLine != null )
							descriptionLine.setVisibility( View.GONE );
						if ( descriptionText != null )
							descriptionText.setVisibility( View.GONE );
					}
				}
				break;
			}
			case 3: // progress
			{
				// Starts the detail load for pendingItem. A live stream is fetched only when
				// isNewHtml says its URL differs from lastHtml; otherwise postTrackInfo gets
				// LoadResult.empty() at once, with no network work.
				AudioItem item = pendingItem;
				if ( item != null )
				{
					if ( item.getTrackType().isLiveStream() )
					{
						boolean newHtml = isNewHtml( item.getUrl() );
						if ( newHtml )
						{
							pendingItem = item;
							TrackLoadListener listener = new TrackLoadListener( this, item );
							MetadataTask2 trackInfoTask = new MetadataTask2( listener );
							loadTask = trackInfoTask;
							trackInfoTask.execute( new String[] { item.getUrl() } );
						}
						else
						{
							postTrackInfo( item, LoadResult.empty() );
						}
					}
					else
					{
						// Other items are read by AssetLoadTask from the app's assets or by
						// MetadataTask from their URL. Either one reports to a TrackInfoCallback2
						// tied to the item.
						pendingItem = item;
						TrackInfoCallback2 callback = new TrackInfoCallback2( this, item );
						if ( item.isAsset() )
						{
							AssetLoadTask trackInfoTask = new AssetLoadTask( callback );
							loadTask = trackInfoTask;
							try
							{
								// An asset path is the file name, prefixed with the playlist's
								// audio folder and a slash when the folder is non-empty;
								// "song.mp3" in "music" opens "music/song.mp3".
								String filename = item.getUrl();
								String folder = playlist != null ? playlist.getAudioFolder() : null;
								if ( folder != null && ! "".equals( folder ) )
									filename = folder + "/" + filename;
								trackInfoTask.execute( getAssets().openFd( filename ) );
							}
							catch ( IOException e )
							{
								// If the asset cannot be opened, the load is dropped and
								// ShowTrackRunnable is posted for the item, so the screen still
								// gets a result.
								e.printStackTrace();
								loadTask = null;
								pendingItem = null;
								if ( handler != null )
									handler.post( new ShowTrackRunnable( this, item ) );
							}
						}
						else
						{
							MetadataTask trackInfoTask = new MetadataTask( callback );
							loadTask = trackInfoTask;
							trackInfoTask.execute( new String[] { item.getUrl() } );
						}
					}
				}
				else if ( handler != null )
				{
					// With no pending item, as when it was lost on recreation, the error runnable
					// is posted instead.
					handler.post( new ShowTrackErrorRunnable( this ) );
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( final Menu aMenu )
	{
		return super.onPrepareOptionsMenu( aMenu );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Coming back from the stopped state, an expandable playlist is brought up to date from
		// the manager's recorded status: a completed expansion is expanded again, and a saved one
		// is reloaded if no older than a day.
		if ( expandable )
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio76219_PlaylistManager.readStatus( this );
			if ( status == PlaylistStatus.EXPANDED )
			{
				expandPlaylist();
			}
			else if ( status == PlaylistStatus.SAVED )
			{
				loadPlaylist( 86400000L );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( final Bundle aSavedState )
	{
		super.onRestoreInstanceState( aSavedState );
		listState = aSavedState.getParcelable( "listState" );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list's saved scroll state is applied once and then dropped, so later resumes keep
		// the current scroll.
		if ( listState != null )
		{	
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}
		LifecycleHelper.onResume( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration change is recreating the activity; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState( final android.os.Bundle outState )
	{
		super.onSaveInstanceState( outState );
		listState = getListView().onSaveInstanceState();
		outState.putParcelable( "listState", listState );
		// Keys match those read in onCreate. The scroll offset is read from the dialog only while
		// it is shown; otherwise no TrackInfoScrollY is written and onCreate falls back to 0.
		if ( pendingItem != null )
			outState.putParcelable( "GettingTrackInfo", pendingItem );
		outState.putString( "LastBad7Html", lastHtml );
		outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		if ( showingTrackInfo && trackInfoView != null )
		{
			View scroller = trackInfoView.findViewById( R.id.scrollview );
			if ( scroller != null )
			{
				trackScrollY = scroller.getScrollY();
				outState.putInt( "TrackInfoScrollY", trackScrollY );
			}
		}
		outState.putString( "TrackInfoTitle", trackTitle );
		outState.putString( "TrackInfoAlbum", trackAlbum );
		outState.putString( "TrackInfoArtist", trackArtist );
		outState.putString( "TrackInfoYear", trackYear );
		outState.putString( "TrackInfoShoutcast", trackShoutcast );
		outState.putString( "TrackInfoDescription", trackDescription );
		outState.putBoolean( "StartProgressWhenActionReady", refreshPending );
		outState.putBoolean( "NeedRefreshAction", needsRefreshAction );
		outState.putBoolean( "PlaylistIsExpandable", expandable );
		outState.putString( "StatusText", statusText );
	}

    @Override
	protected void onStart()
    {
        super.onStart();

		LifecycleHelper.onStart( this );

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar( actionBar, themeId );

		playbackMode = PodcastPreferences.getPlaybackMode( this );
		
		// Binding happens once per start. bindRequested stays set until onStop, so a bind already
		// under way, for example from playTrack, is not repeated.
		if ( ! serviceBound && ! bindRequested )
		{
			bindRequested = true;
	        Intent intent = new Intent( "com.mivorio.dev260045.app403249.audio.action.START", null, this, AudioService.class );
	        intent.putExtra( "com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3 );
			bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
		}

		// Each receiver is registered only when its field is null. onStop unregisters it and nulls
		// the field, so every start registers exactly one of each.
		if ( audioServiceReceiver == null )
		{
			IntentFilter audioServiceFilter = new IntentFilter( "com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED" );
			audioServiceFilter.addAction( "com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			audioServiceFilter.addAction( "com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED" );
			audioServiceFilter.addAction( "com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED" );
			audioServiceFilter.addAction( "com.mivorio.dev260045.app403249.broadcast.ERROR" );
			audioServiceFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new AudioServiceReceiver( this );
			if ( audioServiceReceiver != null )
				registerReceiver( audioServiceReceiver, audioServiceFilter );
		}
		
		if ( ringtoneReceiver == null )
		{
			IntentFilter ringtoneFilter = new IntentFilter( "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET" );
			ringtoneFilter.addAction( "com.mivorio.dev260045.app403249.SetRingtoneService.ERROR" );
			ringtoneFilter.addCategory( Intent.CATEGORY_DEFAULT );
			ringtoneReceiver = new SetRingtoneReceiver( this );
			if ( ringtoneReceiver != null )
				registerReceiver( ringtoneReceiver, ringtoneFilter );
		}
    
		if ( playlistManagerReceiver == null )
		{
			IntentFilter playlistManagerFilter = new IntentFilter( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			playlistManagerFilter.addAction( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			playlistManagerFilter.addAction( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			playlistManagerFilter.addAction( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			playlistManagerFilter.addAction( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.ERROR" );
			playlistManagerFilter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistManagerReceiver = new PlaylistManagerReceiver( this );
			if ( playlistManagerReceiver != null )
				registerReceiver( playlistManagerReceiver, playlistManagerFilter );
		}
		// Brings the title, time and buttons in line with the service, if it is already connected
		// and playing this playlist.
		refreshPlayback();
    }

    @Override
	protected void onStop()
    {
        super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving, so two
		// saves are not started at once.
		if ( expandable )
		{
			boolean inProgress = Radio76219_PlaylistManager.isSaving( this );
			if ( ! inProgress )
			{
				savePlaylist();
			}
		}

		if ( refreshTask != null )
		{
			refreshTask.cancel( true );
			refreshTask = null;
		}

        // Either flag means a bind was made, so the connection is unbound and both flags cleared
        // before the next onStart.
        if ( serviceBound || bindRequested )
        {
        	unbindService( audioConnection );
        	serviceBound = false;
        	bindRequested = false;
        }
        if ( audioServiceReceiver != null )
        {
        	unregisterReceiver( audioServiceReceiver );
        	audioServiceReceiver = null;
        }
        if ( ringtoneReceiver != null )
        {
        	unregisterReceiver( ringtoneReceiver );
        	ringtoneReceiver = null;
        }
		if ( playlistManagerReceiver != null )
		{
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}

		// These views are looked up again on the next use.
		titleView = null;
		seekBar = null;

		// The spinner is cleared; refreshPending is reset with it, so a stopped screen does not
		// replay it.
		hideProgress();

        LifecycleHelper.onStop( this );
    }

    @Override
	protected void onUserLeaveHint()
    {
		AudioService audioService = this.audioService;
    }

	/**
	 * Prefers what the service is playing: its now-playing text, unless it is the no-track text,
	 * plus the current item's URL when it shares its URI. Without a service track it describes the
	 * playlist's current item. With nothing at all it says "listening to" and the app name.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
		if ( audioService != null && audioService.hasTrack() )
		{
			String title = audioService.getNowPlayingText();
			if ( title != null && title.length() > 0 && ! title.equals( getString( R.string.no_track ) ) )
			{
				text = getString( R.string.listening_to, title );
			}
			AudioItem info = audioService.getCurrentItem();
			if ( info != null && info.shareWithUri() )
			{
				if ( text.length() > 0 )
					text += " ";
				text += info.getUrl();
			}
		}
		else if ( playlist != null && playlist.getCurrentTrack() != -1 )
		{
			AudioItem item = playlist.getCurrentItem();
			text = describeItem( item );
		}
		if ( text.length() == 0 )
			text = getString( R.string.listening_to, ActionBarHelper.getAppName( this, themeId ) );
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_TEXT, text );
		return intent;
	}

	/**
	 * Shows the indeterminate spinner on the refresh item, or, when the item does not exist yet,
	 * sets refreshPending so onCreateOptionsMenu shows it later.
	 */
	private void showProgress()
	{
		if ( refreshItem != null )
		{
			refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}

	final void hideProgress()
	{
		if ( refreshItem != null )
		{
			refreshItem.setActionView( null );
		}
		refreshPending = false;
	}

	/**
	 * Builds a playlist shell with path, load mode, mode and repeat OFF but no tracks. It passes
	 * the shell to the manager through setCurrentPlaylist, plus the resource array ids to fill it
	 * from, and asks for a save after expanding. The result arrives as PLAYLIST_EXPANDED or as
	 * ERROR with ERROR_EXPANDING, and either hides the spinner.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio76219_PlaylistManager.class );
		Playlist expanded = new PlaylistBuilder( this )
			.setPath( "Radio76219/radio_playlist_403249_260045_76219" )
			.setLoadMode( LoadMode.AUTOMATIC )
			.setMode( currentMode() )
			.setRepeatMode( RepeatMode.OFF )
			.setOwnerClass( getClass().getName() )
			.build();
		if ( expanded != null )
		{
			Radio76219_PlaylistManager.setCurrentPlaylist( expanded );
			intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", R.array.Radio76219_track_files );
			intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio76219_track_titles );
			intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio76219_track_descriptions );
			intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio76219_track_types );
			intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76219_playlist.json" );
			intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );
			showProgress();
		}
		else
		{
			// When no shell can be built, the list is redrawn with the playlist it already has.
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			updateList( getListView() );
		}
	}

	/**
	 * Mode source in order of preference: the activity's playlist, then the service's playlist
	 * mode, then SEQUENTIAL when neither is present.
	 */
	final PlaylistMode currentMode()
	{
		PlaylistMode mode = null;
		if ( mode == null )
		{
			if ( playlist != null )
				mode = playlist.getMode();
			else if ( audioService != null )
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	private void savePosition()
	{
		// Stores the first visible row and its top edge in pixels, 0 when the list has no
		// children, so updateList can restore the exact scroll with setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt( 0 );
		int top = first == null ? 0 : first.getTop();
		SharedPreferences prefs = getPreferences( MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putInt( "listIndex", index );
				editor.putInt( "listTop", top );
				if ( playlist != null )
				{
					editor.putString( "playerState", playlist.getPlayerState().name() );
					editor.putInt( "currentTrack", playlist.getCurrentTrack() );
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is connected, a playlist exists and the service's playlist is the
	 * same one. Most UI updates from the service depend on this test.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSame( audioService.getPlaylist() );
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports no phone.
	 */
	private boolean hasPhone()
	{
		TelephonyManager telephony = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Syncs the controls with the service, only while it plays this playlist. The title is
	 * rewritten only when titleView is null, as after playTrack or onStop. A position of -1 shows
	 * "0:00". While playing, progressUpdate is posted to run one second later.
	 */
	final void refreshPlayback()
	{
		if ( audioService != null && isPlayingThisPlaylist() )
		{
			if ( audioService.hasTrack() )
			{
				if ( titleView == null )
					setTitleText( audioService.getNowPlayingText() );
				int position = audioService.getPosition();
				if ( position != -1 )
					setTimeText( TimeFormat.format( position ) );
				else
					setTimeText( "0:00" );
				if ( audioService.isPlaying() && timeView != null )
					timeView.postDelayed( progressUpdate, 1000L );
			}
			else
			{
				setTimeText( "0:00" );
			}
			updatePlayButtons( audioService.isPlaying() );
		}
	}

	/**
	 * The playlist goes to the manager through its static setCurrentPlaylist before the SAVE
	 * intent, so the service can find it when it handles the request.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.action.SAVE", null, this,
			Radio76219_PlaylistManager.class );
		intent.putExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", "Radio76219_playlist.json" );
		Radio76219_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}

	/**
	 * Added to every row position to get a playlist index, in the context menu and in list clicks.
	 */
	private int listOffset;

	/***********************************************************************************************
	 * Receives broadcasts from the AudioCacheService
	 **********************************************************************************************/
	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio76219 radio;

		@Override
		public void onReceive( final Context aContext, final Intent aIntent )
		{
		}
	}

    /***********************************************************************************************
	 * Handles the broadcast results from the AudioService
	 **********************************************************************************************/
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		final Radio76219 radio;
		
		public AudioServiceReceiver( final Radio76219 aRadio )
		{
			radio = aRadio;
		}

		@Override
		public void onReceive( final Context aContext, final Intent aIntent )
		{
			String action = aIntent.getAction();
			boolean currentPlaylist = radio.isPlayingThisPlaylist();
			if ( currentPlaylist )
			{
				if ( "com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED".equals( action ) )
				{
					String stateText = aIntent.getStringExtra( "com.mivorio.dev260045.app403249.extra.STATE" );
					int streamType = aIntent.getIntExtra( "com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 0 );
					// valueOf throws if the STATE extra is missing or not a PlaybackState name.
					PlaybackState state = PlaybackState.valueOf( stateText );
					switch ( state )
					{
						// Preparing shows the new title and the pause button and resets the
						// progress display for the coming track.
						case Preparing:
							if ( radio.audioService != null )
								radio.setTitleText( radio.audioService.getNowPlayingText() );
							radio.updatePlayButtons( true );
							radio.stopBlink();
							if ( radio.seekBar != null )
							{
								radio.seekBar.setProgress( 0 );
							}
							radio.setTimeText( "0:00" );
							break;
						case Paused:
							radio.updatePlayButtons( false );
							radio.startBlink();
							break;
						case Playing:
							radio.refreshPlayback();
							radio.updatePlayButtons( true );
							radio.stopBlink();
							break;
						// Stopped resets progress and blanks the title unless it already shows the
						// no-track text.
						case Stopped:
							radio.resetProgress();
							radio.updatePlayButtons( false );
							radio.stopBlink();
							if ( radio.statusText != null && ! radio.statusText.equals( radio.getString( R.string.no_track ) ) )
							{
								radio.setTitleText( "" );
							}
							break;
						default:
							break;
					}
					// Every state change redraws the list, so row indicators follow the playback
					// state.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else if ( "com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED".equals( action ) )
				{
					// The time text always follows the SEEK_POSITION extra (0 when missing); the
					// seek bar moves only if it exists.
					int position;
					if ( radio.seekBar != null )
					{
						position = aIntent.getIntExtra( "com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0 );
						radio.seekBar.setProgress( position );
						radio.setTimeText( TimeFormat.format( position ) );
					}
					else
					{
						position = aIntent.getIntExtra( "com.mivorio.dev260045.app403249.extra.SEEK_POSITION", 0 );
						radio.setTimeText( TimeFormat.format( position ) );
					}
				}
				else if ( "com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
				{
					String title = aIntent.getStringExtra( "com.mivorio.dev260045.app403249.extra.NOW_PLAYING_TEXT" );
					// An empty now-playing text shows the no-track string. While the service is
					// stopped, any other text is replaced by an empty title unless the no-track
					// text is already shown.
					if ( title == null || title.length() == 0 )
					{
						title = radio.getString( R.string.no_track );
					}
					else if ( radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
							 radio.statusText != null && ! radio.statusText.equals( radio.getString( R.string.no_track ) ) )
					{
						title = "";
					}
					radio.setTitleText( title );
				}
				else if ( "com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED".equals( action ) )
				{
				}
				else if ( "com.mivorio.dev260045.app403249.broadcast.ERROR".equals( action ) )
				{
					// An error message, when present, replaces the title.
					String end = aIntent.getStringExtra( "com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE" );
					if ( end != null )
					{
						radio.setTitleText( end );
					}
				}
			}
		}
	}

	/***********************************************************************************************
	 * Handles the broadcast results from the SetRingtoneService
	 **********************************************************************************************/
	public static class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio76219 radio;

		public SetRingtoneReceiver( final Radio76219 aRadio )
		{
			radio = aRadio;
		}

		@Override
		public void onReceive( final Context aContext, final Intent aIntent )
		{
			String action = aIntent.getAction();
			if ( "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET".equals( action ) )
			{
			}
			else if ( "com.mivorio.dev260045.app403249.SetRingtoneService.ERROR".equals( action ) )
			{
			}
		}
	}

	/***********************************************************************************************
	 * Handles the broadcast results from the PlaylistManager
	 **********************************************************************************************/
	public static class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio76219 radio;
		
		public PlaylistManagerReceiver( final Radio76219 aRadio )
		{
			radio = aRadio;
		}

		@Override
		public void onReceive( final Context aContext, final Intent aIntent )
		{
			String action = aIntent.getAction();
			// The loaded playlist replaces the activity's playlist with repeat reset to OFF and
			// the current mode kept. It is then handed to the service, shown, and saved back.
			if ( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
			{
				// restartPlayback is computed before radio.playlist is replaced, so it tests
				// whether the service has no playlist or is on the old one that the new one
				// supersedes.
				boolean restartPlayback = radio.audioService != null && ( radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSame( radio.playlist ) );
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.currentMode();
				Playlist playlist = Radio76219_PlaylistManager.getCurrentPlaylist();
				if ( playlist != null )
				{
					radio.playlist = playlist;
					radio.playlist.setRepeatMode( repeatMode );
					radio.playlist.setMode( playlistMode );
					radio.applyPlaylistToService( radio.playlist );
					radio.updateList( radio.getListView() );
					radio.savePlaylist();
					if ( restartPlayback )
					{
						radio.audioService.setPlaylist( radio.playlist );
						radio.audioService.refresh();
					}
					radio.refreshPlayback();
					// If the service is paused on this playlist, the blink starts again, since the
					// refresh above does not do that.
					if ( radio.audioService != null && radio.isPlayingThisPlaylist() &&
						radio.audioService.getState() == PlaybackState.Paused )
					{
						radio.startBlink();
					}
				}
			}
			else if ( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
			{
				// No usable saved playlist, so the playlist is built again by expansion.
				radio.expandPlaylist();
			}
			else if ( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
			{
				// Same takeover as a load, but with no save here, and the spinner is hidden
				// whether or not a playlist came back.
				boolean restartPlayback = radio.audioService != null && ( radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSame( radio.playlist ) );
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.currentMode();
				Playlist playlist = Radio76219_PlaylistManager.getCurrentPlaylist();
				if ( playlist != null )
				{
					radio.playlist = playlist;
					radio.playlist.setRepeatMode( repeatMode );
					radio.playlist.setMode( playlistMode );
					radio.applyPlaylistToService( radio.playlist );
					radio.updateList( radio.getListView() );
					if ( restartPlayback )
					{
						radio.audioService.setPlaylist( radio.playlist );
						radio.audioService.refresh();
					}
				}
				radio.hideProgress();
			}
			else if ( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
			{
			}
			else if ( "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.ERROR".equals( action ) )
			{
				// An error only hides the spinner when it is an expansion error. valueOf throws on
				// a STATUS text that is not a PlaylistStatus name.
				String stateText = aIntent.getStringExtra( "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS" );
				if ( stateText != null )
				{
					PlaylistStatus state = PlaylistStatus.valueOf( stateText );
					switch( state )
					{
						case ERROR_EXPANDING:
							radio.hideProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
