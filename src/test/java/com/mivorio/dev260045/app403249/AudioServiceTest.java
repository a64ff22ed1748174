/*
 * Exercises AudioService both through the Radio76209 screen and through intents started directly.
 * It covers play, pause and prev from the screen, repeat and shuffle modes set from the options
 * menu and indicator boxes, what a completion does under each mode, resume points kept in
 * AudioCacheService, and player failures. The tests rely on StationHost's pump to run posted work,
 * and on Robolectric's main-looper clock for timed effects such as the blinking time and playback
 * position. Row 2 is the station's jingle, the last of its three tracks.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/**
 * Playback from the Radio76209 screen and the rules AudioService follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private StationHost host;
    private Radio76209 screen;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        StationHost.ensureStubServer();
        host = new StationHost();
        screen = host.open(Radio76209.class);
        service = host.service(AudioService.class);
    }

    @Test
    public void tapPausePrevFromTheScreen() {
        // Clicking row 2 starts that track; pump lets the service act on the request before the
        // checks run.
        shadowOf(screen.getListView()).performItemClick(2);
        host.pump();
        assertTrue(service.isPlaying());
        assertEquals("Radio 76209 Jingle", service.getCurrentItem().getTitle());
        assertEquals("Radio 76209 Jingle", text(R.id.track_title));

        screen.findViewById(R.id.pause).performClick();
        host.pump();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Paused, the time blinks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());

        screen.findViewById(R.id.prev).performClick();
        host.pump();
        assertTrue(service.isPlaying());
        // Prev from index 2 moves to index 1 and plays it, even though playback was paused.
        assertEquals(1, service.getPlaylist().getCurrentTrack());
    }

    @Test
    public void optionsMenuAndBoxesSetTheModesStoreThemAndStop() {
        // The modes are stored by enum name in this preference file.
        SharedPreferences prefs = host.app.getSharedPreferences("com.mivorio.dev260045.app403249.AudioActivity", 0);
        host.optionsAction(screen, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        host.optionsAction(screen, R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));

        // The boxes step on from the current modes.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        // From ALL_TRACKS the repeat box steps to OFF and says so in a toast; from SHUFFLE the
        // shuffle box steps to SEQUENTIAL.
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());

        host.optionsAction(screen, R.id.stop);
        assertTrue(service.isStopped());
        host.optionsAction(screen, R.id.goto_current_track);
        // With playback stopped there is no current track to jump to, so only a toast appears.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completionAdvancesByRepeatAndShuffleModes() {
        Playlist playlist = service.getPlaylist();
        // Index 2 is the last track, so with repeat off a completion has nowhere to go.
        playTrack(2);
        finishTrack();
        // Repeat off: nothing after the last track.
        assertTrue(service.isStopped());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playTrack(2);
        finishTrack();
        // ALL_TRACKS wraps past the end back to index 0.
        assertEquals(0, playlist.getCurrentTrack());
        assertTrue(service.isPlaying());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        finishTrack();
        // ONE_TRACK plays index 0 again on completion.
        assertEquals(0, playlist.getCurrentTrack());
        // A user's next still moves on.
        host.app.startService(new Intent(service.getNextAction(), null, host.app, AudioService.class));
        host.pump();
        assertEquals(1, playlist.getCurrentTrack());

        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setMode(PlaylistMode.SHUFFLE);
        for (int i = 0; i < 5; i++) {
            int before = playlist.getCurrentTrack();
            finishTrack();
            // Under shuffle a completion never stays on the track that just finished, checked over
            // five completions.
            assertNotEquals(before, playlist.getCurrentTrack());
        }
    }

    @Test
    public void aFileTrackResumesWhereItWasStoppedUntilTheScreenClearsIt() {
        shadowOf(screen.getListView()).performItemClick(2);
        host.pump();
        // Three seconds of playback on the looper clock; pause and stop then keep the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.findViewById(R.id.pause).performClick();
        host.pump();
        screen.findViewById(R.id.stop).performClick();
        host.pump();
        assertTrue(service.isStopped());

        shadowOf(screen.getListView()).performItemClick(2);
        host.pump();
        assertTrue(service.isPlaying());
        int resumed = service.getPosition();
        // Playback resumes within the fourth second, so stopping kept about 3000 ms.
        assertTrue("resumed at " + resumed, resumed >= 3000 && resumed < 4000);

        // Context group 18 clears the resume position of the row the service plays; the paused
        // track then starts over.
        screen.findViewById(R.id.pause).performClick();
        host.pump();
        // Item id 2 names the row whose resume point is to be cleared.
        RoboMenuItem clear = new RoboMenuItem(2);
        clear.setGroupId(18);
        screen.onContextItemSelected(clear);
        host.pump();
        String key = screen.playlist.getTrackKey(2);
        // The resume point lives in AudioCacheService under the playlist's key for row 2.
        assertEquals(0, host.service(AudioCacheService.class).getItem(key).getPosition());
        shadowOf(screen.getListView()).performItemClick(2);
        host.pump();
        assertTrue("started at " + service.getPosition(), service.getPosition() < 1000);

        // A track played to its end keeps no resume point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        finishTrack();
        assertTrue(service.isStopped());
        assertEquals(0, host.service(AudioCacheService.class).getItem(key).getPosition());
    }

    @Test
    public void anErrorThatNoListenerHandlesLeavesThePlayerFailed() {
        // A bare controller with no AudioService behind it, so no listener handles the error.
        PlayerController controller = new PlayerController();
        // MediaPlayer reports an unhandled error to the completion listener as well.
        shadowOf(controller.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The state stays ERROR even after the completion callback, and START is no longer
        // allowed.
        assertEquals(PlayerState.ERROR, controller.state);
        assertFalse(controller.isAllowed(PlayerAction.START));
    }

    @Test
    public void aPlayerFailureStopsAndShowsTheError() {
        // A failure while playing takes the ongoing notification away.
        service.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.pump();
        assertTrue(service.isStopped());
        assertTrue(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        // The shadow player throws when the jingle's address is set as the data source, so the
        // next play of index 2 fails at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8765/radio76209/jingle.mp3"),
                new IOException("no such file"));
        playTrack(2);
        assertTrue(service.isStopped());
        // The failure shows in the title row as "Unable to play" followed by the track title.
        assertEquals("Unable to play Radio 76209 Jingle", text(R.id.track_title));
    }

    private void playTrack(int index) {
        // A play intent carries the row in the TRACK_INDEX extra; pump lets the service handle it
        // before the test goes on.
        Intent play = new Intent(service.getPlayAction(), null, host.app, AudioService.class);
        play.putExtra("com.mivorio.dev260045.app403249.extra.TRACK_INDEX", index);
        host.app.startService(play);
        host.pump();
    }

    private void finishTrack() {
        // Calls the completion callback directly, as the player would at the end of a track,
        // passing no player.
        service.onCompletion(null);
        host.pump();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
