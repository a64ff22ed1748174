/*
 * Checks four station screens in a StationHost that uses the stub stream server. Opening runs the
 * same open, stop and tap sequence on each screen. Rules starts another station's stream in the
 * shared AudioService before opening a screen. Every test starts the stub server first because the
 * stations' tracks point at it on port 8765. The AudioService comes from host.service, so each
 * test reads the same object the screens drive. Each step that starts a service or clicks a view
 * is followed by pump, so intents, broadcasts and looper callbacks have run before the asserts.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Radio76210, Radio76211, Radio76212 and Radio76216 open and play, and the rules in which they
 * differ from the other stations.
 */
@RunWith(Enclosed.class)
public class Stations76210To76216Test {

    /**
     * Each screen opens with its tracks, and a tapped row plays.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Opening {
        /**
         * Each class becomes one run, named by {0}, which is the class's toString.
         */
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> stations() {
            return Arrays.asList(new Object[][]{{Radio76210.class}, {Radio76211.class}, {Radio76212.class},
                    {Radio76216.class}});
        }

        /**
         * The screen this run opens; the runner sets it from the parameter row.
         */
        private final Class<? extends Activity> station;

        public Opening(Class<? extends Activity> station) {
            this.station = station;
        }

        @Test
        public void opensAndPlaysATappedRow() throws Exception {
            StationHost.ensureStubServer();
            StationHost host = new StationHost();
            ListActivity screen = (ListActivity) host.open(station);
            // host.service caches services by class, so this is the same instance the screen
            // started or bound.
            AudioService service = host.service(AudioService.class);
            // Each of these stations lists three tracks.
            assertEquals(3, screen.getListAdapter().getCount());
            // Stop is pressed first so that the tap below has to start playback from a stopped
            // player.
            screen.findViewById(R.id.stop).performClick();
            host.pump();
            assertTrue(service.isStopped());

            // Tapping row 0 makes the service play that item: its stream source has the row's
            // title, and the screen's title begins with that title and may have more text after
            // it.
            shadowOf(screen.getListView()).performItemClick(0);
            host.pump();
            AudioItem row = (AudioItem) screen.getListAdapter().getItem(0);
            assertTrue(service.isPlaying());
            assertEquals(row.getTitle(), service.streamSource.getTitle());
            String title = ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
            assertTrue(title, title.startsWith(row.getTitle()));
        }
    }

    /**
     * What a screen does on opening while another station holds the player, and what its file
     * track info shows.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Rules {
        /**
         * Both fields are rebuilt for each test; the service is the host's single AudioService.
         */
        private StationHost host;
        private AudioService service;

        @Before
        public void setUp() throws Exception {
            StationHost.ensureStubServer();
            host = new StationHost();
            service = host.service(AudioService.class);
            // Another station's stream plays before the screen opens.
            service.setPlaylist(new PlaylistBuilder("other", "Other").addTracks(
                    new String[]{"http://127.0.0.1:8765/radio76209/stream"}, new String[]{"Other Radio"},
                    new String[]{""}, new String[]{"stream"}).build());
            // The play action with track index 0 starts the other station's only track, so each
            // test opens its screen while a stream from outside that screen is playing.
            host.app.startService(new Intent(service.getPlayAction(), null, host.app, AudioService.class)
                    .putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
            host.pump();
        }

        @Test
        public void radio76210TakesOverAStationThatHoldsATrack() {
            // Radio76210 replaces the loaded track when it opens, even while the other stream is
            // playing.
            host.open(Radio76210.class);
            assertEquals("Radio 76210 Live", service.streamSource.getTitle());
        }

        @Test
        public void radio76212TakesOverAPausedStationButNotAPlayingOne() {
            // While the other stream plays, Radio76212 leaves it in place.
            host.open(Radio76212.class);
            assertEquals("Other Radio", service.streamSource.getTitle());

            // After a pause, opening the same screen again loads its own stream and plays it.
            host.app.startService(new Intent(service.getPauseAction(), null, host.app, AudioService.class));
            host.pump();
            host.open(Radio76212.class);
            assertTrue(service.isPlaying());
            assertEquals("Radio 76212 Live", service.streamSource.getTitle());
        }

        @Test
        public void radio76211ShowsAFilesAddressUnderItsTags() {
            // Metadata is registered under a DataSource made from the URL with an empty header
            // map, so the screen's lookup for that URL finds the artist.
            String jingle = "http://127.0.0.1:8765/radio76211/jingle.mp3";
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(jingle, new HashMap<String, String>()),
                    MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stub Singers");
            Radio76211 screen = host.open(Radio76211.class);
            // Row 2 is the jingle; its track info dialog shows the tags and uses the file's URL as
            // the description.
            assertTrue(host.contextAction(screen, 2, R.string.audio_context_menu_track_info));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Radio 76211 Jingle", text(dialog, R.id.title_text));
            assertEquals("Stub Singers", text(dialog, R.id.artist_text));
            assertEquals(jingle, text(dialog, R.id.description_text));
        }

        private static String text(Dialog dialog, int id) {
            return ((TextView) dialog.findViewById(id)).getText().toString();
        }
    }
}
