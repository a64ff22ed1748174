/*
 * Checks four station screens under Robolectric through a shared StationHost. An enclosed
 * parameterized class runs one tap-and-play test per screen class, and a second class checks the
 * start rule of Radio76227 alone. Each test first calls StationHost.ensureStubServer and builds a
 * fresh host, then opens screens through it and reads the AudioService it hands back. The host is
 * pumped after each click, before any state is read.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * Opening and playing from Radio76222, 76225, 76226 and 76227, and Radio76227's own start rule.
 */
@RunWith(Enclosed.class)
public class Stations76222To76227Test {

    /**
     * Each screen opens with its tracks, and a tap on row 0 plays it and shows it as the title.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class OpenAndPlay {
        /**
         * Each row becomes one run of OpenAndPlay, and the {0} pattern labels that run with its
         * station class.
         */
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> stations() {
            return Arrays.asList(new Object[][]{{Radio76222.class}, {Radio76225.class}, {Radio76226.class},
                    {Radio76227.class}});
        }

        private final Class<? extends ListActivity> station;

        public OpenAndPlay(Class<? extends ListActivity> station) {
            this.station = station;
        }

        @Test
        public void tapOnRowZeroPlaysIt() throws Exception {
            StationHost.ensureStubServer();
            StationHost host = new StationHost();
            ListActivity screen = host.open(station);
            // All four screens must open with exactly three rows; row 0 is read before the click
            // so its title can later be compared with what the service plays.
            assertEquals(3, screen.getListAdapter().getCount());
            AudioItem row = (AudioItem) screen.getListAdapter().getItem(0);

            // The pump after the click lets the work it started run, and every check below depends
            // on that.
            shadowOf(screen.getListView()).performItemClick(0);
            host.pump();

            AudioService service = host.service(AudioService.class);
            assertTrue(service.isPlaying());
            assertEquals(row.getTitle(), service.streamSource.getTitle());
            // Only a prefix match is required, so further text after the track title in the view
            // does not fail the check.
            assertTrue(title(screen).startsWith(row.getTitle()));
        }
    }

    /**
     * Radio76227 starts its first track over a service paused on another station, where the
     * other screens start only over an idle or stopped one; a stopped service it leaves alone.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Radio76227StartRule {
        @Test
        public void startsOverAPausedStationButNotOverAStoppedOne() throws Exception {
            StationHost.ensureStubServer();
            StationHost host = new StationHost();
            AudioService service = host.service(AudioService.class);
            // Stopping Radio76222 first leaves the service stopped on that station's stream, so
            // opening Radio76227 must neither play nor change the 76222 title.
            Radio76222 other = host.open(Radio76222.class);
            other.findViewById(R.id.stop).performClick();
            host.pump();

            host.open(Radio76227.class);
            assertFalse(service.isPlaying());
            assertEquals("Radio 76222 Live", service.streamSource.getTitle());

            // Tapping row 0 and then pausing puts the service in the paused state on Radio76222;
            // the second open of Radio76227 must then switch it to its own live stream and play.
            shadowOf(other.getListView()).performItemClick(0);
            host.pump();
            other.findViewById(R.id.pause).performClick();
            host.pump();
            assertTrue(service.isPaused());

            host.open(Radio76227.class);
            assertTrue(service.isPlaying());
            assertEquals("Radio 76227 Live", service.streamSource.getTitle());
        }
    }

    /**
     * The cast requires track_title to be a TextView in the screen's layout.
     */
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
    }
}
