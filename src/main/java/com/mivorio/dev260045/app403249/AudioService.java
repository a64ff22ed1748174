/*
 * Control reaches playback through onStartCommand actions on a playlist a screen has set.
 * play(int) picks the index, and startCurrentTrack saves the old track's position, releases the
 * player and posts a PlayRunnable with the new url. play(String) then prepares a fresh
 * PlayerController, ignoring urls that are no longer current, and onPrepared seeks, starts and
 * begins the title lookup. Every state change goes through setState, which copies the state into
 * the playlist, broadcasts it and the now-playing text, and restarts the one-second position
 * ticker. releasePlayer tears down the player, the pending callbacks and the lookup tasks
 * together.
 */
package com.mivorio.dev260045.app403249;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * The player every station binds and sends its intents to. It plays the current item of the
 * playlist a station hands it through PlayerController, advances by the playlist's shuffle and
 * repeat modes, keeps file tracks' resume positions in AudioCacheService, polls a live stream's
 * status page for the song title, and broadcasts its state, position, track and now-playing text.
 */
public class AudioService extends Service implements AudioFocusCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String ACTION_START = "com.mivorio.dev260045.app403249.audio.action.START";
    static final String ACTION_PLAY = "com.mivorio.dev260045.app403249.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev260045.app403249.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev260045.app403249.audio.action.STOP";
    static final String ACTION_NEXT = "com.mivorio.dev260045.app403249.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.mivorio.dev260045.app403249.audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev260045.app403249.extra.TRACK_INDEX";
    /**
     * Read on every command, keeping the last value when absent, and echoed in each STATE_CHANGED
     * broadcast.
     */
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev260045.app403249.extra.PLAYER_TYPE";
    /**
     * Prefix for every broadcast action, for example BROADCAST plus "STATE_CHANGED".
     */
    private static final String BROADCAST = "com.mivorio.dev260045.app403249.broadcast.";
    private static final String EXTRA = "com.mivorio.dev260045.app403249.extra.";
    /**
     * A fixed id, so each update replaces the one notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    /**
     * Status page polling while a live stream plays, on a usable network and on a limited one.
     */
    static long statusDelay = 15000;
    static long statusDelayLimited = 60000;
    static long metadataDelay = 15000;
    static long metadataDelayLimited = 60000;
    static long metadataRetryDelay = 20000;
    static long metadataRetryDelayLimited = 60000;
    static int maxMetadataRetries = 10;
    static int maxMetadataRetriesLimited = 3;

    /**
     * Null until the cache connection binds; every use checks it first.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * What plays now. Its title becomes the song title the server or the file's tags report, while
     * streamSource keeps the item as the playlist has it.
     */
    AudioItem currentItem;
    /**
     * The item as the playlist holds it; play(String), the status checks and the resume-position
     * saves all go by its url and identity.
     */
    AudioItem streamSource;
    /**
     * A url whose status page proved unusable; load reads the stream's own title for it instead.
     */
    volatile String lastBad7Html;
    int metadataRetryCount;

    /**
     * Created when the service is constructed, so posted runnables run on the thread that created
     * the service.
     */
    private final Handler handler = new Handler();
    private final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);
    private final Runnable updater = new UpdateRunnable(this);
    private PlayerController player;
    private AudioFocusHelper audioFocus;
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private int playerType;
    /**
     * One-shot: play(int) reads it and sets it back to true.
     */
    private boolean resumeIfPaused = true;
    private boolean pausedByFocusLoss;
    private int resumePosition;
    /**
     * Set by clearResumePosition so the next save writes 0; every setState resets it, so it only
     * affects a save made before the next state change.
     */
    private boolean resumeCleared;
    /**
     * The last broadcast text, kept so an unchanged text is not broadcast again.
     */
    private String nowPlayingText = "";
    private MetadataTask2 statusTask;
    private Runnable statusCheck;
    private Cancellable metadataTask;

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocus = new AudioFocusHelper(this, this);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (ACTION_PLAY.equals(action)) {
                // Without an index the current track plays; without a playlist play(int) returns
                // at once.
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, playlist == null ? -1 : playlist.getCurrentTrack()));
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_NEXT.equals(action)) {
                // next returns false when there is no track to move to, and then nothing changes.
                if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                    startCurrentTrack();
                }
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null && playlist.previous()) {
                    startCurrentTrack();
                }
            }
        }
        // Not recreated after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop runs while the cache service is still bound, so the position it saves can still be
        // stored.
        stop();
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the handed playlist in line with what plays: its player state, and the notification.
     */
    void refresh() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        if (currentItem != null && state != PlaybackState.Stopped) {
            updateNotification(getNotificationText());
        }
    }

    PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getMode() : PlaylistMode.SEQUENTIAL;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    void setResumeIfPaused(boolean resumeIfPaused) {
        this.resumeIfPaused = resumeIfPaused;
    }

    /**
     * Forgets the paused track's resume position, so it starts from the beginning.
     */
    void clearResumePosition() {
        resumePosition = 0;
        resumeCleared = true;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    PlaybackState getState() {
        return state;
    }

    boolean hasTrack() {
        return currentItem != null;
    }

    boolean isIdle() {
        return currentItem == null && state == PlaybackState.Stopped;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isStreaming() {
        return isPlaying() && streamSource != null && streamSource.getTrackType().isLiveStream();
    }

    /**
     * The position in milliseconds, or -1 without a prepared track.
     */
    int getPosition() {
        // Preparing and Stopped give -1 because the player has no usable position then.
        if (player == null || (state != PlaybackState.Playing && state != PlaybackState.Paused)) {
            return -1;
        }
        return player.getCurrentPosition();
    }

    String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * The item's title, and after it what the stream reports playing, when it reports anything.
     */
    String getNotificationText() {
        if (currentItem == null) {
            return "";
        }
        String playing = currentItem.getTitle();
        // Example: streamSource titled "Jazz FM" while currentItem's title is "Artist - Song"
        // gives "Jazz FM - Artist - Song"; if the two titles are equal, only "Jazz FM" is shown.
        if (streamSource == null || playing.equals(streamSource.getTitle())) {
            return playing;
        }
        return streamSource.getTitle() + " - " + playing;
    }

    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from API 26; creating the same channel again does nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true).build());
    }

    /**
     * Broadcasts the now-playing text when it changed.
     */
    void updateNowPlaying() {
        String text = state == PlaybackState.Stopped ? "" : getNotificationText();
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
            intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
            sendBroadcast(intent);
        }
    }

    void notifyItemChanged() {
        Intent intent = broadcast("TRACK_CHANGED");
        intent.putExtra(EXTRA_TRACK_INDEX, playlist == null ? -1 : playlist.getCurrentTrack());
        sendBroadcast(intent);
    }

    /**
     * True while the stream with this title is still the one playing.
     */
    boolean isStillPlaying(String title) {
        // Preparing counts as playing, so a check started during preparation still goes ahead.
        return currentItem != null && currentItem.getTitle().equals(title)
                && (state == PlaybackState.Playing || state == PlaybackState.Preparing);
    }

    /**
     * Fetches the status page of the stream at url, PlaybackCallback taking the answer; once that
     * page proved bad, reads the title the stream itself announces, StreamRetryCallback taking it.
     */
    void load(String url) {
        clearStatusTask();
        // The lookup stops once the track has changed or playback has stopped.
        if (url == null || currentItem == null || !isStillPlaying(currentItem.getTitle())) {
            return;
        }
        if (url.equals(lastBad7Html)) {
            clearMetadataTask();
            StreamTitleTask task = new StreamTitleTask(new StreamRetryCallback(this));
            metadataTask = task;
            task.execute(url);
        } else {
            statusTask = new MetadataTask2(new PlaybackCallback(this));
            statusTask.execute(url);
        }
    }

    void scheduleStatusCheck(String title, long delay) {
        if (statusCheck != null) {
            handler.removeCallbacks(statusCheck);
        }
        // The previous pending check is removed first, so at most one is waiting.
        statusCheck = new LoadRunnable(this, streamSource.getUrl());
        handler.postDelayed(statusCheck, delay);
    }

    void clearStatusTask() {
        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }
    }

    void scheduleMetadataCheck(String title, long delay) {
        // load() reads the stream's own title while its status page is known bad.
        scheduleStatusCheck(title, delay);
    }

    void clearMetadataTask() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    void resetMetadataRetries() {
        metadataRetryCount = 0;
    }

    /**
     * Broadcasts the position and runs again a second later while playing.
     */
    void update() {
        // Removing the pending run first keeps repeated calls from stacking tickers.
        handler.removeCallbacks(updater);
        if (state == PlaybackState.Playing) {
            Intent intent = broadcast("POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", getPosition());
            sendBroadcast(intent);
            // Reposts itself only while Playing; any other state ends the ticker.
            handler.postDelayed(updater, 1000);
        }
    }

    /**
     * Plays the playlist's track at index: a paused track resumes when that was asked for, any
     * other starts from its resume position.
     */
    private void play(int index) {
        boolean resume = resumeIfPaused;
        resumeIfPaused = true;
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // Resuming needs a paused player, the same index and the same track, since the playlist
        // may have been replaced under the same index.
        if (resume && state == PlaybackState.Paused && index == playlist.getCurrentTrack()
                && AudioItem.isSameTrack(streamSource, playlist.getItem(index))) {
            // Without audio focus the track stays paused.
            if (audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        playlist.setCurrentTrack(index);
        startCurrentTrack();
    }

    private void startCurrentTrack() {
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // Saved before streamSource is replaced, because the save looks up the old item's key and
        // reads the player's position.
        saveResumePosition();
        releasePlayer();
        streamSource = item;
        currentItem = item;
        metadataRetryCount = 0;
        // Streams always start at 0; a file starts at its cached position, with negatives clamped
        // to 0. Example: a cached 83000 seeks to 83 s after preparing.
        resumePosition = item.getTrackType().isStream() || cacheService == null ? 0
                : Math.max(cacheService.getItem(playlist.getTrackKey(playlist.getCurrentTrack())).getPosition(), 0);
        // Set before the post so that onPrepared, which acts only in Preparing, accepts the
        // result.
        setState(PlaybackState.Preparing);
        notifyItemChanged();
        // play(String) drops this if streamSource has moved to another url by the time it runs.
        handler.post(new PlayRunnable(this, item.getUrl()));
    }

    /**
     * Prepares the player for url; it starts once prepared.
     */
    void play(String url) {
        if (currentItem == null || !url.equals(streamSource.getUrl())) {
            return;
        }
        if (player != null) {
            player.release();
        }
        player = new PlayerController();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        try {
            player.setDataSource(url);
            // The result arrives later in onPrepared, or in onError.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A stop during preparation, or denied focus, leaves the prepared player unstarted.
        if (state != PlaybackState.Preparing || !audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            return;
        }
        if (resumePosition > 0) {
            player.seekTo(resumePosition);
        }
        player.start();
        setState(PlaybackState.Playing);
        updateNotification(getNotificationText());
        // A live stream gets status polling, another non-asset gets a tag read, and an asset gets
        // neither.
        if (streamSource.getTrackType().isLiveStream()) {
            load(streamSource.getUrl());
        } else if (!streamSource.isAsset()) {
            MetadataTask tags = new MetadataTask(new TrackChangeCallback(this));
            metadataTask = tags;
            tags.execute(streamSource.getUrl());
        }
    }

    /**
     * The end of a track moves on by the playlist's modes, or stops after the last.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (state != PlaybackState.Playing) {
            return;
        }
        // Clearing before saving stores 0, so a finished track starts from the beginning next
        // time; the state is still Playing, so the save runs.
        clearResumePosition();
        saveResumePosition();
        if (playlist != null && playlist.next(AdvanceReason.COMPLETED)) {
            startCurrentTrack();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void fail() {
        releasePlayer();
        audioFocus.abandonFocus();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        setState(PlaybackState.Stopped);
        Intent intent = broadcast("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, streamSource.getTitle()));
        sendBroadcast(intent);
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            // Saved after pausing and before the state change, while the state still allows the
            // save.
            saveResumePosition();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        // Saved before releasing, because getPosition needs the player.
        saveResumePosition();
        releasePlayer();
        audioFocus.abandonFocus();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        setState(PlaybackState.Stopped);
    }

    /**
     * A file track's position goes to the cache service under its playlist key.
     */
    private void saveResumePosition() {
        if (cacheService != null && streamSource != null && !streamSource.getTrackType().isStream()
                && playlist != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
            // Looked up by item, not by the current index, so the key stays right after the
            // current track has moved.
            int index = playlist.indexOfItem(streamSource);
            if (index != -1) {
                cacheService.putInt(playlist.getTrackKey(index), resumeCleared ? 0 : getPosition());
            }
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(updater);
        if (statusCheck != null) {
            handler.removeCallbacks(statusCheck);
        }
        clearStatusTask();
        clearMetadataTask();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        resumeCleared = false;
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        Intent intent = broadcast("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
        updateNowPlaying();
        update();
    }

    private Intent broadcast(String name) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    @Override
    public void onFocusGained() {
        if (player != null && state == PlaybackState.Playing) {
            // Restores full volume after ducking.
            player.setVolume(1.0f, 1.0f);
        } else if (pausedByFocusLoss && state == PlaybackState.Paused) {
            player.start();
            setState(PlaybackState.Playing);
        }
        pausedByFocusLoss = false;
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (state != PlaybackState.Playing) {
            return;
        }
        if (canDuck) {
            // Ducks to 20% volume while keeping playback.
            player.setVolume(0.2f, 0.2f);
        } else {
            pause();
            // Set after pausing, so onFocusGained knows it may resume this track.
            pausedByFocusLoss = true;
        }
    }
}
