/*
 * Runs a list screen of audio tracks and streams. It loads or builds a playlist from resource
 * arrays, shows it in a list, and drives a bound playback service with start-service intents for
 * play, pause, stop, previous and next. Lifecycle order matters: onCreate builds views and either
 * starts a playlist load or builds the list directly, onStart binds the service and registers
 * three receivers that write service and manager results back into the package-visible fields
 * here, and onStop saves, unbinds and unregisters. Track details are fetched when the wait dialog
 * is prepared and shown in a second dialog, with their text kept across configuration changes in
 * the saved-state bundle.
 */
package com.mivorio.dev260045.app403249;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio76220 extends SherlockListActivity implements View.OnClickListener {
   private static boolean sEnabled = true;
   
   /**
    * Shared by all instances; onCreate uses it to resolve the style passed to the action bar
    * setup.
    */
   private static ThemeHelper styleHelper = new ThemeHelper();

   /*
    * Whether setting ringtones is offered
    */
   private boolean ringtoneAllowed = false;

   /*
    * Whether setting notification sounds is offered
    */
   private boolean notificationAllowed = false;
   
   /*
    * Whether setting alarm sounds is offered
    */
   private boolean alarmAllowed = false;
   
   /*
    * Whether sharing track info is offered
    */
   private boolean shareAllowed = true;
   
   /*
    * Whether to show a share button in the action bar
    */
   private boolean showShareAction = false;

   /*
    * Track info task information
    */
   AudioItem trackInfoItem;
   /**
    * Set when dialog 2 is created, filled by onPrepareDialog, and read by onSaveInstanceState for
    * its scroll offset; it stays null until that dialog first exists.
    */
   private View trackInfoView;
   /**
    * Cancelled and cleared when the wait dialog is cancelled or the activity is destroyed, and
    * cleared by showTrackInfo once a result is delivered.
    */
   Cancellable trackInfoTask;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Scroll offset of the info dialog. It is captured in onSaveInstanceState only while that
    * dialog is showing and read back in onCreate, defaulting to 0.
    */
   int trackInfoScrollY;
   
   /*
    * Whether the playlist is expandable
    */
   private boolean playlistExpandable;

   /*
    * True for a newly created activity with no saved state.
    */
   boolean isFreshStart;

   /*
    * Set when the activity instance is retained across a configuration change.
    */
   private boolean retainingInstance;
   
   /*
    * Allows activity to keep the list position after a rotation
    */
   private Parcelable listState;
   
   /*
    * The refresh menu item
    */
   private MenuItem refreshMenuItem;
   
   /*
    * Indicates whether to start progress indicator once the refresh item exists
    */
   private boolean startProgressWhenReady;
   
   /*
    * Indicates whether the actionbar should have a refresh button
    */
   private boolean needRefreshAction;

   /*
    * The stream type set in PodcastPreferences.
    */
   private PlaybackMode streamType = PlaybackMode.STREAM;
   
   /*
    * Offset added to list positions to get playlist indexes
    */
   private int listOffset;

   /*
    * The current playlist
    */
   Playlist playlist;
   
   /*
    * The ID of the current theme, if any
    */
   int themeId = -1;
   
   /*
    * Task cancelled when the activity stops
    */
   private Cancellable loadTask;
   
   CacheStore playlistLoadTask;

   /*
    * The screen rotation at time of onCreate
    */
   private int displayRotation = -1;
   
   /*
    * The text view that shows the current track time
    */
   TextView timeCurrentView;
   
   /*
    * The name of the current track
    */
   private TextView trackTitleView;
   
   /*
    * The background image for the layout
    */
   private ImageView backgroundImage;
   
   /*
    * The play button
    */
   private ImageButton playButton;

   /*
    * The pause button
    */
   private ImageButton pauseButton;

   /*
    * The stop button
    */
   private ImageButton stopButton;
   
   /*
    * The text to display in the track title
    */
   String statusText;
   
   /*
    * The UI element that indicates playback progress
    */
   SeekBar seekBar;

   /*
    * Toast message, queued or displayed
    */
   private Toast toast = null;

   /*
    * The playback service
    */
   AudioService audioService;
   
   /*
    * Indicates whether the service is connected
    */
   boolean serviceBound = false;

   /*
    * Indicates whether a bind has been requested
    */
   private boolean bindRequested = false;

   boolean ready = false;

   /*
    * Indicates whether the audio cache service is connected
    */
   boolean cacheServiceBound;

   /*
    * The audio cache service
    */
   AudioCacheService audioCacheService;

   /*
    * Handler for posting work to the UI thread
    */
   private final Handler handler = new Handler();

   /*
    * The track service connection
    */
   private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionV2(this);
   
   /*
    * The audio cache service connection
    */
   private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV2(this);
   
   /*
    * The audio service receiver
    */
   private Radio76220$AudioServiceReceiver audioServiceReceiver;
   
   /*
    * The last bad 7digital HTML, used to skip repeated track info requests
    */
   volatile String lastBad7Html;
   
   /*
    * A means to update the progress indicator
    */
   RepeatingTask progressIndicator = new RepeatingTask(
      new BlinkRunnableV2(this));
   
   /*
    * Updates the time text while playing
    */
   Runnable timeUpdater = new ProgressUpdateRunnableV2(this);
   
   /*
    * Set ringtone service receiver
    */
   private Radio76220$SetRingtoneReceiver setRingtoneReceiver;
   
   /*
    * Playlist manager service receiver
    */
   private Radio76220$PlaylistManagerReceiver playlistManagerReceiver;
   
   /*
    * Indicates that the current track info should be displayed to user
    */
   boolean showingTrackInfo;
   
   /*
    * Indicates whether telephone exists (otherwise it's probably a tablet)
    */
   private boolean hasTelephony() {
      TelephonyManager tel = (TelephonyManager)getSystemService(
         Context.TELEPHONY_SERVICE);
      boolean hasTelephony = false;
      // A missing telephony manager is treated as a phone, so only a device that reports
      // PHONE_TYPE_NONE counts as lacking telephony. The result gates the ringtone menu entry and
      // the ringtone branch of setAsSound.
      if (tel == null) {
         hasTelephony = true;
      } else {
         int phoneType = tel.getPhoneType();
         if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = true;
         }
      }
      return hasTelephony;
   }
   
   /*
    * Builds the "listening to" text for a track from its title, album,
    * artist and year, or from its location
    */
   private String describeTrack(AudioItem item) {
      // A null item gives an empty name, which is returned as it is. A non-empty result is passed
      // through the listening_to string. Example: title "Song", album "A", no artist, year "1999"
      // gives "Song (A, 1999)"; with only artist "B" it gives "Song (B)".
      String name = "";
      if (item != null) {
         name = item.getTitle();
         if (name != null && name.length() > 0) {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasAlbum || hasArtist || hasYear) {
               name += " (";
               if (hasAlbum) {
                  name += album;
                  if (hasArtist) {
                     name += ", " + artist;
                  } 
                  if (hasYear) {
                     name += ", " + year;
                  }
               } else if (hasArtist) {
                  name += artist;
                  if (hasYear) {
                     name += ", " + year;
                  }
               } else if (hasYear) {
                  name += year;
               }
               name += ")";
            }
            // For an item flagged shareWithUri, the location is appended after a space, giving
            // text such as "Song (B)" followed by a space and the URL.
            if (item.shareWithUri()) {
               if (name.length() > 0) {
                  name += " ";
               }
               name += item.getUrl();
            }
         } else {
            // Without a title, the location alone is used. A null or empty location leaves the
            // empty name, and the method then returns "" unformatted.
            name = item.getUrl();
            if (name == null || name.length() <= 0) {
               name = "";
            } else {
               name = item.getUrl();
            }
         }
      }
      // The built name is the single format argument of listening_to; empty text is returned as
      // is, so callers can test its length for the fallback.
      return name.length() > 0 ? getString(R.string.listening_to, name) : name;
   }

   @Override
   protected void onActivityResult(
      int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /*
    * User has initiated setting the track as a ringtone, notification or alarm sound
    */
   private void setAsSound(int position, int type) {
      // The storage check comes first, so with no mounted external storage the user gets the
      // storage toast even for a live stream or a missing playlist. Each toast names the sound
      // type through getSoundTypeName.
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         if (playlist != null) {
            // position is already a playlist index, with listOffset added by the caller. An
            // out-of-range index gives null and the could-not-get-item toast.
            AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (selectedItem != null) {
               // Live streams are always refused. Only the ringtone type also needs telephony;
               // notification and alarm sounds skip that check.
               if (selectedItem.getTrackType().isLiveStream()) {
                  Toast.makeText(
                     this, 
                     getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
                     Toast.LENGTH_LONG).show();
               } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(
                     this,
                     R.string.unable_to_set_ringtone_on_wifi,
                     Toast.LENGTH_LONG).show();
               } else {
                  // SetRingtoneService gets the item, the playlist's audio folder and the type.
                  // Its RINGTONE_SET and ERROR actions are the ones setRingtoneReceiver is
                  // registered for.
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM", selectedItem);
                  intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                  intent.putExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(intent);
               }
            } else {
               Toast.makeText(
                  this, 
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(
               this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(
            this, 
            getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
            Toast.LENGTH_LONG).show();
      }
   }

   /*
    * Loads (or reloads) the current playlist
    */
   private void loadPlaylist(long maxAgeMilliseconds) {
      // playlistManagerReceiver handles the manager's answer: PLAYLIST_LOADED adopts the loaded
      // list, and PLAYLIST_NOT_LOADED falls back to expandPlaylist. Callers pass 86400000 ms (24
      // hours) or 0 as the maximum age.
      Intent intent = new Intent(
         "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.action.LOAD", 
         null, 
         this, 
         Radio76220_PlaylistManager.class);
      intent.putExtra(
            "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", 
            "Radio76220_playlist.json");
      intent.putExtra(
         "com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", 
         maxAgeMilliseconds);
      startService(intent);
   }

   /*
    * Sets or updates the list adapter with the current playlist
    * and restores the saved list position.
    */
   void updatePlaylistView(ListView listView) {
      if (listView != null) {
         // The adapter is created once and afterwards only given the new playlist, so reloads keep
         // the same adapter and list.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio76220));
         } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
            if (playlistAdapter != null) {
               playlistAdapter.setPlaylist(playlist);
            }
         }
         
         // Restores the first visible row and its pixel offset that saveListPosition wrote; both
         // default to 0, which is the top of the list.
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null) {
            int newListIndex = preferences.getInt("listIndex", 0);
            int newListTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(
               newListIndex, 
               newListTop);
         }

         if (isFreshStart && playlist != null && audioService != null) {
            // Start the first track on a fresh start if the service is active,
            // or is new and not holding this playlist
            boolean serviceHasPlaylist = playlist.isSame(audioService.getPlaylist());
            // && binds tighter than ||, so this plays track 0 if the service is idle, or if it is
            // stopped and not already holding this playlist.
            if (audioService.isIdle() || audioService.isStopped() && !serviceHasPlaylist) {
               playTrack(0);
            }
            // The flag is cleared only when both the playlist and the service exist, so a fresh
            // start still waiting for either can run the autoplay check on a later call.
            isFreshStart = false;
         }
      }
   }
   
   /*
    * Shows information about the specified track 
    */
   void showTrackInfo(AudioItem item, LoadResult result) {
      // Clearing the item first stops onSaveInstanceState from recording a lookup that has already
      // finished, which onCreate would otherwise treat as still needed. The display work is posted
      // to the UI thread.
      trackInfoTask = null;
      trackInfoItem = null;
      if (handler != null) {
         handler.post(new TrackLoadRunnableV2(this, item, result));
      }
   }

   /*
    * Fills the track info fields from the item and the loaded stream metadata
    */
   void setTrackInfo(AudioItem item, LoadResult result) {
      // With a usable result, the item title gains the stream's song title after a blank line:
      // "Station" with song "Tune" gives "Station", two line separators, then "Tune".
      // trackInfoShoutcast lists the online state, current and unique listeners, peak, maximum and
      // bitrate on separate lines, with a status of 0 shown as offline.
      if (result != null && result != LoadResult.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (result.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(result.getStreamStatus() != 0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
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
      // Artist, album and year are always emptied, so onPrepareDialog hides those three sections
      // for every track.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /*
    * Indicates whether the audio cache holds a file for the passed location
    */
   boolean isCached(String uri) {
      // True only with a bound cache service, a non-empty location, and an existing file at the
      // path the service maps it to. Null or "" returns false without asking the service.
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
   }
   
   /*
    * Sets the playlist mode
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String message) {
      // The activity's playlist and the service's playlist can be different objects, so each gets
      // the mode. The preference written below is what getPlaylistMode falls back to when neither
      // exists.
      if (playlist != null) {
         playlist.setMode(playlistMode);
      }
      Playlist currentPlaylist = audioService != null
         ? audioService.getPlaylist() : null;
      if (currentPlaylist != null) {
         currentPlaylist.setMode(playlistMode);
      }
      SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }
   
   /*
    * Sets the repeat mode
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      // The service, the local playlist and the REPEAT_MODE preference are all updated. The repeat
      // toggle in onClick reads only the preference to pick the next mode, so without this write
      // each tap would choose the same mode.
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }
   
   /*
    * Shows the correct play-pause buttons
    */
   void updatePlayPauseButtons(boolean isPlaying) {
      // Pause is shown only when the caller reports playing and the service holds this activity's
      // playlist; otherwise play is shown. When both buttons exist, exactly one is visible. They
      // are looked up lazily if not yet cached.
      boolean showPause = isPlaying && isPlayingPlaylist();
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

   /*
    * Determines whether the passed value differs from the last bad
    * 7digital HTML, so an unchanged request can be skipped.
    */
   private boolean hasNewBadHtml(String html) {
      // Null gives false; any other value gives true when it differs from lastBad7Html.
      // onPrepareDialog passes a stream URL here, so a URL equal to the stored value skips the
      // metadata request and shows an empty result instead.
      boolean isBad = false;
      if (html != null) {
         isBad = !html.equals(lastBad7Html);
      }
      return isBad;
   }
   
   /*
    * Starts a playback service and/or plays a track
    */
   private void playTrack(int index) {
      // The playlist cursor moves before the service receives the playlist, so the handed-over
      // list already marks the chosen track as current.
      if (playlist != null) {
         playlist.setCurrentTrack(index);
      }
      AudioItem selectedItem = (AudioItem)getListAdapter().getItem(index);
      if (selectedItem != null) {
         // Nothing is started without a service reference. The play intent carries TRACK_INDEX,
         // and resume-if-paused is switched off so the chosen track starts fresh.
         if (audioService != null) {
            // Existing audio service. Start or reset current item
            // and play the audio item
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResumeIfPaused(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next updatePlaybackUi set the title again
            // from the service's now-playing text.
            trackTitleView = null;
            // If no connection exists yet, the same play intent is used to bind; otherwise the
            // controls are refreshed at once.
            if (!serviceBound) {
               bindRequested = true;
               bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
               updatePlaybackUi();
            }
         }
      }
   }
   
   /*
    * Shows a toast message
    */
   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         // A single Toast is reused, so a new message replaces the text of one that is showing
         // instead of queueing another. Null or empty messages are ignored.
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /*
    * Returns a user-friendly string describing the sound type
    */
   private String getSoundTypeName(int type) {
      String soundTypeName;
      switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        soundTypeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
         soundTypeName = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         soundTypeName = getString(R.string.alarm_sound);
         break;
      default:
         // Only the three RingtoneManager types are accepted, and any other value throws.
         // setAsSound receives only these from onContextItemSelected.
         throw new IllegalArgumentException("Invalid type: " + type);
      }
      return soundTypeName;
   }
   
   /*
    * Sets the current time text
    */
   void setTimeText(String timeText) {
      // The view is found lazily and cached. onStop leaves it set, unlike the title view and seek
      // bar, so onDestroy can still remove the time updater through it.
      if (timeCurrentView == null) {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(timeText);
      }
   }
   
   /*
    * Sets the track name
    */
   final void setTrackTitle(String trackTitle) {
      // statusText keeps the text even when no view is found. onSaveInstanceState stores it, and
      // the audio service receiver compares it with the no_track string.
      statusText = trackTitle;
      if (trackTitleView == null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(trackTitle);
      }
   }

   /*
    * Expands (or re-expands) the current playlist
    */
   final void expandPlaylist() {
      Intent intent = new Intent(
            "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.action.EXPAND", 
            null, 
            getApplicationContext(), 
            Radio76220_PlaylistManager.class);
      // A new, empty playlist with the same path and the current mode is published as the
      // manager's current playlist before the service starts. The extras name the resource arrays
      // for files, titles, descriptions and track types, and ask for a save after expanding.
      Playlist newPlaylist = new PlaylistBuilder(this)
            .setPath("Radio76220/radio_playlist_403249_260045_76220")
            .setLoadMode(LoadMode.AUTOMATIC)
            .setMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName())
            .build();
      if (newPlaylist != null) {
         Radio76220_PlaylistManager.setCurrentPlaylist(newPlaylist);
         intent.putExtra(
               "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", 
               R.array.Radio76220_track_files);
         intent.putExtra(
               "com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", 
               R.array.Radio76220_track_titles);
         intent.putExtra(
               "com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
               R.array.Radio76220_track_descriptions);
         intent.putExtra(
               "com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
               R.array.Radio76220_track_types);
         intent.putExtra(
               "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", 
               "Radio76220_playlist.json");
         intent.putExtra(
               "com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
               true);
         startService(intent);
         // The progress spinner stays until playlistManagerReceiver sees PLAYLIST_EXPANDED or an
         // ERROR_EXPANDING status, or until onStop hides it.
         showRefreshProgress();
      } else {
         // If the builder returns null, the existing playlist is shown again after the toast and
         // no request is sent.
         Toast.makeText(
               this, 
               R.string.unable_to_expand_playlist, 
               Toast.LENGTH_LONG).show();
         updatePlaylistView(getListView());
      }
   }

   /**
    * Takes the mode from the activity's playlist first, then from the service, then from the
    * PLAYLIST_MODE preference, defaulting to SEQUENTIAL when nothing is stored.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode playlistMode = null;
      if (playlistMode == null) {
         if (playlist != null) {
            playlistMode = playlist.getMode();
         } else if (audioService != null) {
            playlistMode = audioService.getPlaylistMode();
         } else {
            SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
            playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
         }
      }
      return playlistMode;
   }

   /**
    * Stores the first visible row and the top of its view, which is negative when the row is
    * partly scrolled off; with no child view the offset stays 0. It is called from onPause and
    * before a refresh, and updatePlaylistView reads the values back.
    */
   private void saveListPosition() {
      int newListIndex = getListView().getFirstVisiblePosition();
      int newListTop = 0;
      View view = getListView().getChildAt(0);
      if (view != null) {
         newListTop = view.getTop();
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", newListIndex);
            editor.putInt("listTop", newListTop);
            // The player state and current track are stored only when a playlist exists; the list
            // position is saved either way.
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentTrack());
            }
            editor.commit();
         }
      }
   }

   /*
    * Indicates whether the current audio service is playing the 
    * current playlist
    */
   final boolean isPlayingPlaylist() {
      // Compares with isSame rather than identity, so a reloaded copy of the same playlist still
      // counts. It is false when the service or the playlist is missing.
      return audioService != null && playlist != null
            && playlist.isSame(audioService.getPlaylist());
   }

   /**
    * The share text comes from the service's now-playing text plus the current item's location
    * when the service has a track. Otherwise it comes from describeTrack of the playlist's current
    * item. If both are empty, a generic line with the app name is used.
    */
   private Intent createShareIntent() {
      String playbackText = "";
      if (audioService != null && audioService.hasTrack()) {
         // Add currently playing now-playing text to playback text
         String nowPlayingText = audioService.getNowPlayingText();
         if (nowPlayingText != null && nowPlayingText.length() > 0) {
            // The no_track placeholder is never shared as a title; with it, the text holds at most
            // the item's location.
            if (!nowPlayingText.equals(getString(R.string.no_track))) {
               playbackText = getString(R.string.listening_to, nowPlayingText);
            }
         }
         
         // Add the current item's location to playback text
         AudioItem audioItem = audioService.getCurrentItem();
         if (audioItem != null && audioItem.shareWithUri()) {
            if (playbackText.length() > 0) {
               playbackText += " "; 
            }
            playbackText += audioItem.getUrl();
         }
      } else {
         if (playlist != null && playlist.getCurrentTrack() != -1) {
            playbackText = describeTrack(playlist.getCurrentItem());
         }
      }
      if (playbackText.length() == 0) {
         playbackText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
      }
      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, playbackText);
      return intent;
   }

   /*
    * Turns on the progress indicator, or defers it until the refresh action exists
    */
   private void showRefreshProgress() {
      // Before the options menu exists there is no refresh item. The request is then remembered,
      // and onCreateOptionsMenu applies it; the flag is also saved across configuration changes.
      if (refreshMenuItem != null) { 
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         startProgressWhenReady = false;
      } else {
         startProgressWhenReady = true;
      }
   }
   
   /*
    * Turns off progress indicator if action item exists
    */
   final void hideRefreshProgress() {
      // The pending flag is cleared in both cases, so a request hidden before the menu exists is
      // not applied later.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      startProgressWhenReady = false;
   }
   
   /*
    * Updates the track title, time and buttons from the service state
    */
   final void updatePlaybackUi() {
      if (audioService != null) {
         if (isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
               // The title is set only when no title view is cached; playTrack and onStop arrange
               // that by nulling the field.
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               if (position != -1) {
                  setTimeText(TimeFormat.format(position));
               } else {
                  setTimeText("0:00");
               }
               if (audioService.isPlaying()) {
                  // Playing, start the time updater
                  if (timeCurrentView != null) {
                     // The first tick is posted one second later on the time view, and onDestroy
                     // removes it through the same view. A paused or stopped service schedules
                     // nothing.
                     timeCurrentView.postDelayed(timeUpdater, 1000L);
                  }
               }
            } else {
               setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
         }
      }
   }

   /*
    * Saves the current playlist through the playlist manager
    */
   final void savePlaylist() {
      // The playlist goes to the manager through its static current playlist rather than the
      // intent, so it is set before the service starts.
      Intent intent = new Intent(
            "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.action.SAVE", 
            null, 
            this, 
            Radio76220_PlaylistManager.class);
      intent.putExtra(
            "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", 
            "Radio76220_playlist.json");
      Radio76220_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   @Override
   public void onBackPressed() {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }
   
   /*
    * The user has clicked a button in the button area
    */
   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();
         if (id == R.id.play) {
            // The play button hands the playlist over again before playing, so the service plays
            // this list from its current track, or from 0 when there is no playlist.
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrack() : 0);
               intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
               startService(intent);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.prev) {
            // When the service is on another playlist, previous and next only move this playlist's
            // cursor and redraw the list; no playback starts.
            if (isPlayingPlaylist()) {
               startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(
                  this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.next(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(
                  this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button flips
                // between the two modes.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                   setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                   setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
         } else if (id == R.id.indicator_repeat_box) {
             // The cycle runs OFF, ONE_TRACK, ALL_TRACKS, then OFF again. It is driven by the
             // stored preference rather than by the service, and starts from OFF when nothing is
             // stored.
             SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", MODE_PRIVATE);
             RepeatMode repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

   /*
    * Handles a choice from a track's context menu
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      // Menu items carry the list row as their id and the action as their group, so adding
      // listOffset gives the playlist index. Groups 1 to 3 set sounds, 4 shares and 6 opens track
      // info. Each group matched here reports handled even when its permission flag is off;
      // unknown groups go to the superclass.
      int itemId = menuItem.getItemId();
      boolean handled = false;
      if (itemId != -1) {
         int index = listOffset + itemId;
         switch (menuItem.getGroupId()) {
            case 1:
               if (ringtoneAllowed) {
                  setAsSound(index, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if (notificationAllowed) {
                  setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if (alarmAllowed) {
                  setAsSound(index, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               if (shareAllowed) {
                  Intent intent = null;
                  if (playlist != null) {
                     AudioItem audioItem = playlist.getItem(index);
                     if (audioItem != null) {
                        String episodeText = describeTrack(audioItem);
                        // describeTrack is empty only for an item with neither a title nor a
                        // location, and that case shares a generic line with the app name.
                        if (episodeText.length() == 0) {
                           episodeText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                        }
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, episodeText);
                     } else {
                        Toast.makeText(
                           this, 
                           R.string.error_could_not_get_selected_item, 
                           Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(
                        this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            case 6:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null) {
                     boolean isLiveStream = item.getTrackType().isLiveStream(); 
                     // The item is stored before dialog 3 is shown, because preparing that dialog
                     // reads trackInfoItem to start the lookup.
                     trackInfoItem = item;
                     showDialog(3);
                  }
               }
               break;
            case 11:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  // Live streams and items that are not downloadable are skipped without a
                  // message.
                  if (item != null && item.isDownloadable()) {
                     boolean isLiveStream = item.getTrackType().isLiveStream(); 
                     if (!isLiveStream) {
                        // With a bound cache service, the download is requested directly.
                        // Otherwise the cache service is started with the location; autoplay is
                        // true in this group and false in group 12.
                        if (audioCacheService != null) {
                           audioCacheService.download(item.getUrl(), false, true);
                        } else {
                           Intent intent = new Intent(
                                 "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", 
                                 null, 
                                 getApplicationContext(), 
                                 AudioCacheService.class);
                              intent.putExtra(
                                    "com.mivorio.dev260045.app403249.extra.FROM_URI", 
                                    item.getUrl());
                              intent.putExtra(
                                    "com.mivorio.dev260045.app403249.extra.AUTOPLAY", 
                                    true);
                              startService(intent);
                        }
                     }
                  }
               }
               break;
            case 12:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null && item.isDownloadable()) {
                     boolean isLiveStream = item.getTrackType().isLiveStream(); 
                     if (!isLiveStream) {
                        if (audioCacheService != null) {
                           audioCacheService.download(item.getUrl(), false, false);
                        } else {
                           Intent intent = new Intent(
                                 "com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD", 
                                 null, 
                                 getApplicationContext(), 
                                 AudioCacheService.class);
                              intent.putExtra(
                                    "com.mivorio.dev260045.app403249.extra.FROM_URI", 
                                    item.getUrl());
                              intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false);
                              startService(intent);
                        }
                     }
                  }
               }
               break;
            case 13:
               // Cancelling needs a bound cache service; without one, this group does nothing.
               if (playlist != null && audioCacheService != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null) {
                     audioCacheService.cancelDownload(item.getUrl());
                  }
               }
               break;
            case 19:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(index);
                  if (item != null) {
                     // Deletion goes through the bound cache service, or else through a DELETE
                     // command started on that service.
                     if (audioCacheService != null) {
                        audioCacheService.deleteFile(item.getUrl());
                     } else {
                        Intent intent = new Intent(
                              "com.mivorio.dev260045.app403249.AudioCache.action.DELETE", 
                              null, 
                              getApplicationContext(),
                              AudioCacheService.class);
                           intent.putExtra(
                              "com.mivorio.dev260045.app403249.extra.FROM_URI", 
                              item.getUrl());
                           startService(intent);
                     }
                  }
               }
               break;
            // Groups 14 and 15 both play the chosen track through playTrack.
            case 14:
               playTrack(index);
               break;
            case 15:
               playTrack(index);
               break;
            case 16:
               if (audioService != null && playlist != null) {
                  // Pause and stop act only when the service is on this playlist and the chosen
                  // row is its current track.
                  if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
                     audioService.refresh();
                     audioService.setResumeIfPaused(false);
                     Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case 17:
               if (audioService != null && playlist != null) {
                  if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
                     audioService.refresh();
                     audioService.setResumeIfPaused(false);
                     Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case 18:
               if (audioService != null && playlist != null) {
                  boolean handled2 = false;
                  // Resets a track's stored resume position. For the service's current track, the
                  // service's resume position is also cleared and the per-track key set to 0 when
                  // the cache is bound; for other tracks only the key is reset. The list redraws
                  // only when something changed.
                  if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentTrack(index)) {
                     audioService.refresh();
                     audioService.setResumeIfPaused(false);
                     audioService.clearResumePosition();
                     if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getTrackKey(index), 0);
                     }
                     handled2 = true;
                  } else if (audioCacheService != null) { 
                     audioCacheService.putInt(playlist.getTrackKey(index), 0);
                     handled2 = true;
                  }
                  if (handled2) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            default:
               return super.onContextItemSelected(menuItem);
         }
         handled = true;
      } else {
         // A menu item with id -1 is left entirely to the superclass.
         handled = super.onContextItemSelected(menuItem); 
      }
      return handled;
 }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);
      
      // The stub is inflated before the play, pause and stop lookups below, so views from the
      // controls layout are in the tree when they are searched for.
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         // View.NO_ID leaves the inflated root with the id from its own layout.
         stub.setInflatedId(View.NO_ID);
         View inflatedView = stub.inflate();
         if (inflatedView == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
            if (trackTitle != null) {
               // A color string that fails to parse is ignored, and the title keeps its layout
               // color.
               try {
                  trackTitle.setTextColor(Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
               }
            }
         }
      }
      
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

      // themeId starts at -1, so the theme is resolved once per instance.
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId(this);
      }

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setup(actionBar, false, styleHelper.resolve(this, "classic"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      ListView listView = getListView();
      // Registering the list makes long presses build the per-track menu in onCreateContextMenu.
      registerForContextMenu(listView);

      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio76220_background_image);
      }
      View frostingView = findViewById(R.id.background_frosting);
      if (frostingView != null) {
         frostingView.setBackgroundColor(0x7F333333);
      }

      // Restore state saved before a configuration change
      boolean newTrackInfoRequired = false;
      // These keys match the ones written in onSaveInstanceState. The saved title is pushed to the
      // view at once, so it shows before the service reports.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBad7Html = savedInstanceState.getString("LastBad7Html");
         String temp = "got mLastBad7Html: " + lastBad7Html;
         trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // A saved trackInfoItem means a lookup was in progress when state was saved, so the
         // playlist load below is asked for fresh data.
         newTrackInfoRequired = trackInfoItem != null ? true : newTrackInfoRequired;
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
         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
      }
      // Only a launch without saved state may autoplay in updatePlaylistView.
      isFreshStart = savedInstanceState == null;
      
      // True when no info dialog is showing or pending. A cached playlist up to 86400000 ms (24
      // hours) old may then be used; otherwise the load asks for maximum age 0.
      boolean showTrackInfo = 
         !showingTrackInfo && 
         !newTrackInfoRequired;
      // If the manager is already loading or expanding, no second request is started; its result
      // arrives through playlistManagerReceiver.
      if (!Radio76220_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(
            this,
            R.array.Radio76220_track_types, 
            R.array.Radio76220_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            long maxAgeMilliseconds = showTrackInfo ? 86400000L : 0L;
            loadPlaylist(maxAgeMilliseconds);
         } else {
            // A playlist that is not expandable is built straight from the resource arrays and
            // shown at once, without the manager.
            playlist = new PlaylistBuilder(this)
                  .setPath("Radio76220/radio_playlist_403249_260045_76220")
                  .setTracks(
                        this, 
                        R.array.Radio76220_track_files, 
                        R.array.Radio76220_track_titles, 
                        R.array.Radio76220_track_descriptions, 
                        R.array.Radio76220_track_types)
                  .setLoadMode(LoadMode.AUTOMATIC)
                  .setMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwnerClass(getClass().getName())
                  .build();
            updatePlaylistView(listView);
         }
      } else {
         // After a configuration change these flags came from the bundle, so they are recomputed
         // only for a fresh start.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(
               this,
               R.array.Radio76220_track_types, 
               R.array.Radio76220_track_files);
            needRefreshAction = playlistExpandable;
         }
         // An expansion already running shows the spinner, deferred until the options menu exists.
         if (Radio76220_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // The hardware volume keys then adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
      
      ServiceHelper.init(this);

      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         displayRotation = display.getRotation();
      }
  }

   /*
    * Builds the context menu for a track
    */
   @Override
   public void onCreateContextMenu(
      ContextMenu menu,
      View view,
      ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);

      AdapterView.AdapterContextMenuInfo adapterContextMenuInfo =
         ((AdapterView.AdapterContextMenuInfo)menuInfo);
      // position is the adapter row, and listOffset turns it into a playlist index. The menu items
      // keep the raw row as their id, and onContextItemSelected converts it again.
      int index = adapterContextMenuInfo.position + listOffset;
      if (playlist != null && playlist.isValidIndex(index)) {
         AudioItem audioItem = playlist.getItem(index);
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(
                  6, 
                  adapterContextMenuInfo.position, 
                  0,
                  R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry also needs telephony, matching the check in setAsSound; the other
         // entries depend only on their flags.
         if (ringtoneAllowed && hasTelephony()) { 
            menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationAllowed) {
            menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmAllowed) {
            menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareAllowed) {
            menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
         }
      }
   }
   
   /*
    * Creates the about, track info and progress dialogs
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      ProgressDialog progressDialog = null;
      // Dialog 3 is the indeterminate wait shown while track info loads, 2 is the info itself, and
      // 0 is the about box. Other ids go to the superclass.
      switch (id) {
      case 0:
         dialog = AboutDialogFactory.createAboutDialog(this);
         break;
      case 3:
         progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         // Cancelling the wait also cancels the running lookup, so no result is delivered for it.
         progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
               if (trackInfoTask != null) {
                  trackInfoTask.cancel(true);
                  trackInfoTask = null;
               }
            }
            
         });
         break;
      case 2:
         // The inflated view is kept in trackInfoView for onPrepareDialog to fill and for
         // onSaveInstanceState to read its scroll offset.
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
                  android.R.string.ok,
                  new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        // Both the OK button and cancelling clear showingTrackInfo, which
                        // onPrepareDialog requires before it fills the view and which
                        // onSaveInstanceState stores.
                        Radio76220.this.showingTrackInfo = false;
                     }
                     
                  })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {

               @Override
               public void onCancel(DialogInterface dialog) {
                  Radio76220.this.showingTrackInfo = false;
               }
               
            })
            .create();
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }
   
   /*
    * onCreateOptionsMenu creates the variations on the options
    * menu that will appear when the user presses the MENU button.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(R.menu.radio_list_options_menu, menu);
      // The share provider gets text built now, so it reflects the playback state when the menu
      // was created.
      if (showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareActionProvider = 
               (ShareActionProvider)shareItem.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               Intent shareIntent = createShareIntent();
               shareActionProvider.setShareIntent(shareIntent);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      menuInflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only when a refresh action is needed, and a progress request made
      // before the menu existed is applied here.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (startProgressWhenReady) {
            showRefreshProgress();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /*
    * Performs cleanup when the user exits the activity
    */
   @Override
   protected void onDestroy() {
      // The info lookup is cancelled, the indicator and the one-second time updater are stopped,
      // and the background drawables are released.
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      AudioService audioService = this.audioService;
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;
      // With the reference cleared, later audioService checks in this class treat the service as
      // gone.
      this.audioService = null;
      if (progressIndicator != null) {
         progressIndicator.stop();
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
   
   /* 
    * If a list item is clicked, start the audio service with
    * the selected item as the current item
    */
   @Override
   protected void onListItemClick(ListView parent, View v, int position, long id) {
      int index = listOffset + position;
      // position is never negative, so only a negative listOffset can make the index negative;
      // such rows are ignored.
      if (index >= 0) {
         playTrack(index);
      }
      super.onListItemClick(parent, v, position, id);
  }

   /*
    * Activates the appropriate options menu action if the user
    * selects a menu item. 
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      int id = item.getItemId();
      // The shuffle cases leave handled false, so those items still reach the action bar helper
      // and the superclass below.
      switch (id) {
      case R.id.stop:
         if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
         }
         handled = true;
         break;
      case R.id.refresh:
         saveListPosition();
         expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         Intent shareHistoryIntent = createShareIntent();
         startActivity(shareHistoryIntent);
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
            AudioService audioService = this.audioService;
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      }
      // An item counts as handled if this switch handled it, or if the helper or the superclass
      // did.
      if (!handled && !ActionBarHelper.onOptionsItemSelected(this, item) && !super.onOptionsItemSelected(item)) {
         handled = false;
      } else {
         handled = true;
      }
      return handled;
   }
   
   /*
    * Called when the activity is backgrounded by the user. 
    */
   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      // The list position and the playlist cursor are stored each time the screen leaves the
      // foreground.
      saveListPosition();
      retainingInstance = false;
   }
   
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Dialog 2 is filled only while showingTrackInfo is set. Each section's heading, divider and
      // text are shown together when its field is non-empty, and hidden together otherwise.
      if (id == 2) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (title != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  title.setText(trackInfoTitle);
               } else {
                  title.setText(getString(R.string.track_has_no_title));
               }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artist != null) {
                  artist.setText(trackInfoArtist);
                  artist.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (artist != null) {
                  artist.setVisibility(View.GONE);
               }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (album != null) {
                  album.setText(trackInfoAlbum);
                  album.setVisibility(View.VISIBLE);
               }
            } else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (album != null) {
                  album.setVisibility(View.GONE);
               }
            }
            
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (year != null) {
                  year.setText(trackInfoYear);
                  year.setVisibility(View.VISIBLE);
               }
            } else {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }
               if (year != null) {
                  year.setVisibility(View.GONE);
               }
            }
              
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcast != null) {
                  shoutcast.setText(trackInfoShoutcast);
                  shoutcast.setVisibility(View.VISIBLE);
               }
            } else {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcast != null) {
                  shoutcast.setVisibility(View.GONE);
               }
            }
            
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (description != null) {
                  description.setText(trackInfoDescription);
                  description.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Restoring the scroll offset is posted so it runs after the description has
                     // been laid out.
                     scrollView.post(new RadioScrollRestorer(this, scrollView));
                  }
               }
            } else {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (description != null) {
                  description.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == 3) {
         // Dialog 3 starts a lookup each time it is prepared, choosing the task by the kind of
         // item.
         final AudioItem item = trackInfoItem;
         if (item != null) {
            boolean isLiveStream = item.getTrackType().isLiveStream();
            if (isLiveStream) {
               // Live streams use the stream metadata task, unless their URL equals lastBad7Html;
               // in that case an empty result is shown at once.
               if (hasNewBadHtml(item.getUrl())) {
                  trackInfoItem = item;
                  RadioStreamInfoListener listener = new RadioStreamInfoListener(this, item);
                  MetadataTask2 trackInfoTask = new MetadataTask2(listener);
                  this.trackInfoTask = trackInfoTask;
                  trackInfoTask.execute(item.getUrl());
               } else {
                  showTrackInfo(item, LoadResult.empty());
               }
            } else {
               trackInfoItem = item;
               RadioTrackInfoListener listener = new RadioTrackInfoListener(this, item);
               boolean fromAsset = item.isAsset();
               if (fromAsset) {
                  AssetLoadTask trackInfoTask = new AssetLoadTask(listener);
                  this.trackInfoTask = trackInfoTask;
                  try {
                     String filename = item.getUrl();
                     String folder = playlist != null ? playlist.getAudioFolder() : null;
                     // An asset path gets the playlist's audio folder as a prefix when one is set.
                     // For example, folder "audio" with file "a.mp3" opens "audio/a.mp3".
                     if (folder != null && !"".equals(folder)) {
                        filename = folder + "/" + filename;
                     }
                     AssetFileDescriptor afd = getAssets().openFd(filename);
                     trackInfoTask.execute(afd);
                  } catch (IOException e) {
                     // If the asset cannot be opened, the task and the item are cleared and a
                     // failure runnable is posted to the UI thread.
                     e.printStackTrace();
                     this.trackInfoTask = null;
                     trackInfoItem = null;
                     if (handler != null) {
                        handler.post(new RadioTrackInfoFailure(this, item));
                     }
                  }
               } else {
                  MetadataTask trackInfoTask = new MetadataTask(listener);
                  this.trackInfoTask = trackInfoTask;
                  trackInfoTask.execute(item.getUrl());
               }
            }
         } else {
            // With no item, a no-info runnable is posted instead of starting a lookup.
            if (handler != null) {
               handler.post(new RadioNoTrackInfo(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }
   
   /*
    * Reloads or re-expands an expandable playlist when the activity restarts
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists are refreshed. An EXPANDED status expands again, a SAVED status
      // reloads with a 24-hour age limit, and any other status does nothing.
      if (playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Radio76220_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            long maxAgeMilliseconds = 86400000L;
            loadPlaylist(maxAgeMilliseconds);
         }
      }
   }

   /*
    * Re-set the list view position
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // The list state is only stored here and applied in onResume.
      listState = savedInstanceState.getParcelable("listState");
   }

   /*
    * Resumes the activity
    */
   @Override
   protected void onResume() {
      super.onResume();
      // The state is applied once and then cleared, so a later resume keeps the user's current
      // scroll.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      LifecycleHelper.onResume(this);
   }

   /*
    * Marks the activity as retained across a configuration change
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   /*
    * Save list view and track info state
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // The list state is written both to the bundle and to listState.
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);
      // trackInfoItem is saved only while a lookup is pending, and onCreate treats its presence as
      // a request that is still needed.
      if (trackInfoItem != null) {
         savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      savedInstanceState.putString("LastBad7Html", lastBad7Html);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is read from the live dialog only while it is showing; otherwise the
      // last captured value is not saved.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      
      savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      savedInstanceState.putString("StatusText", statusText);
  }
   
   /*
    * Binds to the audio service and registers the broadcast receivers
    */
   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
      streamType = PodcastPreferences.getPlaybackMode(this);
      // The two flags stop a second onStart from binding twice before the connection reports back;
      // onStop clears both.
      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent(
            "com.mivorio.dev260045.app403249.audio.action.START", 
            null, 
            this, 
            AudioService.class);
         intent.putExtra("com.mivorio.dev260045.app403249.extra.PLAYER_TYPE", 3);
         bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      
      // Each receiver is created and registered only after onStop has cleared it, so each
      // registration pairs with one unregistration.
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter ("com.mivorio.dev260045.app403249.broadcast.STATE_CHANGED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.broadcast.POSITION_CHANGED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.broadcast.TRACK_CHANGED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio76220$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver (audioServiceReceiver, intentFilter);
         }
      }
      
      if (setRingtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter ("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Radio76220$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, intentFilter);
         }
      }
      
      if (playlistManagerReceiver == null) {
         IntentFilter intentFilter = new IntentFilter ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction ("com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Radio76220$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, intentFilter);
         }
      }
      
      // Updates the controls from a service that may already be connected.
      updatePlaybackUi();
  }
  
   /* 
    * Saves the playlist, unbinds from the service and unregisters the receivers
    */
   @Override
   protected void onStop() {
      super.onStop();
      if (playlistExpandable) {
         // The save is skipped while the manager is already saving or expanding, since an
         // expansion was asked to save when it finishes.
         if (!Radio76220_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
         }
      }
      if (loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }
      // The service is unbound even when only a bind was requested, and both flags are reset so
      // the next onStart binds again.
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
      // Dropping the cached title view and seek bar makes later updates look them up again in the
      // current layout.
      trackTitleView = null;
      seekBar = null;
      // A pending spinner request is dropped as well, so it is not applied when the menu is next
      // created.
      hideRefreshProgress();
      LifecycleHelper.onStop(this);
  }

   @Override
   protected void onUserLeaveHint() {
      AudioService audioService = this.audioService;
   }
}
