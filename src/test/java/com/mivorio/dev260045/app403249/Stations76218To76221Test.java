/*
 * Runs the same four tests on each of four stations named by class name, pairing each station with
 * the toast its track info dialog shows when no item is selected. setUp starts the stub server and
 * opens the screen in a new StationHost. The tests drive rows through long-press context menus and
 * the options menu via the host, then pump. The stream-info test also starts a temporary HTTP
 * server on a port that first answered nothing, and tearDown stops it. The refresh test listens
 * for the station's PlaylistManager broadcasts, then closes and reopens the screen to show that
 * the saved playlist is loaded and not expanded again.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The stations Radio76218, Radio76219, Radio76220 and Radio76221 opened in the host: play, track
 * info of a stream and of a file with their error paths, and refresh.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Stations76218To76221Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        // The toast each screen shows when the track info dialog is prepared without an item.
        return Arrays.asList(new Object[][]{
                {"Radio76218", R.string.unable_to_get_track_info},
                {"Radio76219", R.string.unable_to_get_track_info},
                {"Radio76220", R.string.unable_to_get_track_info},
                {"Radio76221", R.string.error_could_not_get_selected_item}});
    }

    /**
     * The class's simple name, which open() resolves in this package.
     */
    private final String station;
    /**
     * String resource id expected in the no-item toast.
     */
    private final int noItemToast;
    private StationHost host;
    private ListActivity screen;
    /**
     * Only the stream-info test creates it; tearDown stops it when it is set.
     */
    private HttpServer server;

    public Stations76218To76221Test(String station, int noItemToast) {
        this.station = station;
        this.noItemToast = noItemToast;
    }

    @Before
    public void setUp() throws Exception {
        // The stations' rows point at the stub server, so it must answer before a screen opens.
        StationHost.ensureStubServer();
        host = new StationHost();
        screen = open();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void tapRowZeroPlaysItAndPauseBlinksTheTime() {
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();
        AudioService service = host.service(AudioService.class);
        AudioItem row = (AudioItem) screen.getListAdapter().getItem(0);
        assertTrue(service.isPlaying());
        assertEquals(row.getTitle(), service.streamSource.getTitle());
        // The stream's song title follows the station's.
        assertTrue(text(screen, R.id.track_title), text(screen, R.id.track_title).startsWith(row.getTitle()));

        // Pause, then advance the main looper by 600 ms; by then the blinking time view is
        // expected to be invisible.
        screen.findViewById(R.id.pause).performClick();
        host.pump();
        assertTrue(service.isPaused());
        // idleFor moves the paused looper's clock forward and runs the delayed callbacks that fall
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void streamInfoShowsTheStatusPageAndAPageThatFailedIsNotAskedAgain() throws Exception {
        // Row 0 is a stream; its info dialog includes text read from the server's status page,
        // e.g. "Maximum listeners: 32".
        assertTrue(host.contextAction(screen, 0, R.string.audio_context_menu_track_info));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(text(info, R.id.shoutcast_text).contains("Maximum listeners: 32"));
        assertTrue(text(info, R.id.title_text).startsWith("Radio 762"));
        info.dismiss();
        // Android prepares a managed dialog on every show; the host only when it creates it.
        screen.removeDialog(2);

        // A stream whose server does not answer: the dialog shows its title alone.
        int port;
        // Binding port 0 and then closing the socket leaves a loopback port with nothing
        // listening, so the Silent stream's status page fails.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // A stream item appended to the service's playlist; the adapter is then told about it so
        // the new last row can be long-pressed.
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = "Silent";
        builder.url = "http://127.0.0.1:" + port + "/stream";
        builder.sourceType = AudioSourceType.STREAM;
        Playlist playlist = host.service(AudioService.class).getPlaylist();
        playlist.items.add(builder.build());
        ((BaseAdapter) screen.getListAdapter()).notifyDataSetChanged();
        // The last index, e.g. 3 when the station's three rows plus Silent make four.
        int row = playlist.size() - 1;
        assertTrue(host.contextAction(screen, row, R.string.audio_context_menu_track_info));
        info = ShadowDialog.getLatestDialog();
        assertEquals("Silent", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        info.dismiss();
        screen.removeDialog(2);

        // The server answers now, but the screen remembers the page that failed.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The page is now served on the same port, yet the checks below still find the shoutcast
        // text hidden.
        server.createContext("/7.html", exchange -> {
            byte[] page = "<html><body>1,1,1,32,1,128,Song</body></html>".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        assertTrue(host.contextAction(screen, row, R.string.audio_context_menu_track_info));
        info = ShadowDialog.getLatestDialog();
        assertEquals("Silent", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void fileInfoShowsItsTagsAndNoItemShowsTheScreensToast() {
        // Row 2 is a file item in each of these stations.
        AudioItem jingle = (AudioItem) screen.getListAdapter().getItem(2);
        // Robolectric's retriever reads no file: it answers the jingle's tags as a device would.
        ShadowMediaMetadataRetriever.addMetadata(jingle.getUrl(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stub Singers");
        ShadowMediaMetadataRetriever.addMetadata(jingle.getUrl(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Station Jingles");
        ShadowMediaMetadataRetriever.addMetadata(jingle.getUrl(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");

        assertTrue(host.contextAction(screen, 2, R.string.audio_context_menu_track_info));
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(jingle.getTitle(), text(info, R.id.title_text));
        assertEquals("Stub Singers", text(info, R.id.artist_text));
        assertEquals("Station Jingles", text(info, R.id.album_text));
        assertEquals("2016", text(info, R.id.year_text));
        // The description field shows the item's own description, not tag data.
        assertEquals(jingle.getDescription(), text(info, R.id.description_text));
        info.dismiss();

        // Dialog id 3 is shown without any long-press, so no item is selected, and the screen
        // shows the station's no-item toast.
        screen.showDialog(3);
        host.pump();
        assertEquals(screen.getString(noItemToast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshSavesTheExpandedPlaylistAndTheNextStartLoadsIt() throws Exception {
        final List<String> answers = new ArrayList<String>();
        // Action prefix of this station's PlaylistManager broadcasts; the receiver keeps only the
        // part after the last dot, e.g. PLAYLIST_SAVED.
        String manager = "com.mivorio.dev260045.app403249." + station + ".PlaylistManager.broadcast.";
        IntentFilter filter = new IntentFilter(manager + "PLAYLIST_LOADED");
        filter.addAction(manager + "PLAYLIST_EXPANDED");
        filter.addAction(manager + "PLAYLIST_SAVED");
        // Adding a category to the filter does not exclude broadcasts without one, because an
        // intent's categories only need to be a subset of the filter's.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                answers.add(received.getAction().substring(received.getAction().lastIndexOf('.') + 1));
            }
        }, filter);

        // Refresh expands the playlist and then saves it, as the two broadcasts show in that
        // order, and leaves a file named after the station in the app's files.
        host.optionsAction(screen, R.id.refresh);
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), answers);
        assertTrue(host.app.getFileStreamPath(station + "_playlist.json").exists());

        answers.clear();
        // The first screen goes through pause, stop and destroy before the second opens, so the
        // next open starts from the saved file.
        host.controller.pause().stop().destroy();
        host.pump();
        ListActivity next = open();
        // On the second start the saved list is loaded, it is not expanded again, and it still
        // holds three rows.
        assertTrue(answers.toString(), answers.contains("PLAYLIST_LOADED"));
        assertFalse(answers.toString(), answers.contains("PLAYLIST_EXPANDED"));
        assertEquals(3, next.getListAdapter().getCount());
    }

    /**
     * Resolves the station name to a class in this package, e.g. Radio76221 becomes
     * com.mivorio.dev260045.app403249.Radio76221.
     */
    private ListActivity open() throws ClassNotFoundException {
        return (ListActivity) host.open(Class.forName(getClass().getPackage().getName() + "." + station)
                .asSubclass(Activity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
