/*
 * Exercises the Radio76209 screen's refresh menu, now-playing updates and track info against a
 * local HttpServer. Each test starts that server on a free port and stops it afterwards. The file
 * also holds direct checks of PlaylistBuilder.parse, NetworkUtils.resolveUrl and LoadResult.parse.
 * The server's status page and its stream's title come from two volatile fields that tests change
 * between steps, and the handlers read them on each request. Tests that need the server put its
 * stream into the screen's playlist through ownStation, then tap, pump and move the main looper
 * past the service's delays to see a new title arrive.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Refresh, now playing and a live stream's track info from the Radio76209 screen, and the
 * parsing they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest {
    /**
     * Prefix of the Radio76209 playlist manager's broadcasts; full action names are formed by
     * appending PLAYLIST_LOADED or PLAYLIST_EXPANDED.
     */
    private static final String MANAGER = "com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.broadcast.";
    private StationHost host;
    private HttpServer server;
    /**
     * Volatile because the server's handler threads read these fields while the test thread
     * changes them.
     */
    private volatile String statusPage;
    private volatile String streamTitle;

    @Before
    public void setUp() throws Exception {
        StationHost.ensureStubServer();
        host = new StationHost();
        // A server of the test's own: its status page says what the test sets, or 404 when null.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stream", exchange -> {
            // Its stream announces a title of its own after the first 16 bytes of audio.
            byte[] text = ("StreamTitle='" + streamTitle + "';").getBytes("UTF-8");
            // Pads the ICY metadata to a whole number of 16-byte blocks. For example,
            // StreamTitle='Stream Song'; is 26 bytes, padded with zeros to 32, so the length byte
            // sent is 2.
            byte[] block = java.util.Arrays.copyOf(text, (text.length + 15) / 16 * 16);
            // icy-metaint 16 tells the client that metadata follows every 16 audio bytes. A length
            // of 0 makes HttpServer send a chunked body of any size.
            exchange.getResponseHeaders().set("icy-metaint", "16");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sends 16 bytes of silent audio, then the block count, then the block, and then
                // the stream ends.
                out.write(new byte[16]);
                out.write(block.length / 16);
                out.write(block);
            }
        });
        server.createContext("/", exchange -> {
            String page = statusPage;
            byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
            // With a null page the reply is 404 with length -1, which HttpServer sends with no
            // body. Otherwise it is 200 with the exact body length.
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    @Test
    public void refreshExpandsAndSavesAndTheNextOpenLoadsTheSavedPlaylist() {
        Radio76209 screen = host.open(Radio76209.class);
        // The saved file is deleted after the first open, so its existence after refresh shows
        // that refresh wrote it.
        host.app.deleteFile("Radio76209_playlist.json");
        RoboMenu menu = new RoboMenu(screen);
        // The screen fills a RoboMenu of the test's own so the refresh item's action view can be
        // read: set while the refresh runs and cleared after the pump.
        screen.onCreateOptionsMenu(menu);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertNotNull("the spinner shows", menu.findItem(R.id.refresh).getActionView());
        host.pump();
        assertNull("the spinner is gone", menu.findItem(R.id.refresh).getActionView());
        assertTrue(host.app.getFileStreamPath("Radio76209_playlist.json").exists());

        // The receiver is registered before the second open, so the list shows that this open
        // loaded the saved file and sent no expand broadcast.
        List<String> seen = record(MANAGER + "PLAYLIST_LOADED", MANAGER + "PLAYLIST_EXPANDED");
        Radio76209 next = host.open(Radio76209.class);
        assertEquals(List.of(MANAGER + "PLAYLIST_LOADED"), seen);
        assertEquals(3, next.getListAdapter().getCount());
    }

    @Test
    public void aRefreshThatCannotFetchThePlaylistFileHidesTheSpinnerAndKeepsTheList() {
        Radio76209 screen = host.open(Radio76209.class);
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The expand request names entries that cannot be fetched, as with the server down.
        Intent expand = host.shadowApp.peekNextStartedService();
        // The extra is added before the pump, while the expand request has not yet run.
        expand.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio76209_track_titles);
        host.pump();
        // The failure must show in the manager's status for this screen, while the list keeps its
        // three rows from before.
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio76209_PlaylistManager.getStatus(screen));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, screen.getListAdapter().getCount());
    }

    @Test
    public void nowPlayingFollowsTheServersSongTitle() {
        // Status page fields are current listeners, stream status, peak, max, unique listeners,
        // bitrate and song title, as statusPagesAreParsedAndBadOnesRefused checks.
        statusPage = "<html><body>1,1,1,32,1,128,First Song</body></html>";
        Radio76209 screen = host.open(Radio76209.class);
        // ownStation replaces the playlist and bindListView redraws the list, so row 0 becomes the
        // test server's stream.
        screen.playlist = ownStation();
        screen.bindListView(screen.getListView());
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();
        // The shown title joins the item title and the server's song with a dash, and the
        // notification text carries the same string.
        assertEquals("Own Radio - First Song", text(screen, R.id.track_title));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Own Radio - First Song", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence("android.text").toString());

        statusPage = "<html><body>1,1,1,32,1,128,Second Song</body></html>";
        // Advancing the main looper one second past statusDelayLimited lets the delayed work that
        // re-reads the status page come due, so the changed song shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.statusDelayLimited + 1000));
        host.pump();
        assertEquals("Own Radio - Second Song", text(screen, R.id.track_title));
        // The song names the item; its address stays, for a screen to find it in a new list.
        assertEquals(screen.playlist.getItem(0).getUrl(), screen.audioService.getCurrentItem().getUrl());
    }

    @Test
    public void withoutAStatusPageNowPlayingComesFromTheStreamItself() {
        // With the status page answering 404, the title must come from the ICY metadata in the
        // stream instead.
        statusPage = null;
        streamTitle = "Stream Song";
        Radio76209 screen = host.open(Radio76209.class);
        screen.playlist = ownStation();
        screen.bindListView(screen.getListView());
        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();
        assertEquals("Own Radio - Stream Song", text(screen, R.id.track_title));

        streamTitle = "Next Stream Song";
        // The metadata delay is used here rather than the status delay, since this path reads the
        // title from the stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.metadataDelayLimited + 1000));
        host.pump();
        assertEquals("Own Radio - Next Stream Song", text(screen, R.id.track_title));
        assertEquals(screen.playlist.getItem(0).getUrl(), screen.audioService.getCurrentItem().getUrl());
    }

    @Test
    public void trackInfoOfALiveStreamShowsTheServerStatus() {
        Radio76209 screen = host.open(Radio76209.class);
        assertTrue(host.contextAction(screen, 0, R.string.audio_context_menu_track_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        // Row 0 of the opened list is expected to be the live stream; its status begins with
        // Online and names a bitrate of 128 kbps, and its title is followed by a blank line.
        assertTrue(status, status.startsWith("Online\n") && status.contains("Bitrate: 128 kbps"));
        assertTrue(text(dialog, R.id.title_text).startsWith("Radio 76209 Live\n\n"));
    }

    @Test
    public void aServerWithoutStatusPageTakesTheErrorPath() {
        statusPage = null;
        Radio76209 screen = host.open(Radio76209.class);
        screen.playlist = ownStation();
        screen.bindListView(screen.getListView());
        assertTrue(host.contextAction(screen, 0, R.string.audio_context_menu_track_info));
        // Even after the 404, lastHtml must hold the stream's own URL, and the dialog shows the
        // bare item title with the status text hidden.
        assertEquals(screen.playlist.getItem(0).getUrl(), screen.lastHtml);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Own Radio", text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void playlistFilesAreParsed() {
        // In the PLS text entry 1 has a File but no Title, so its title is null. Title2 comes
        // before File2 yet is still paired with entry 2 through its number.
        List<String[]> pls = PlaylistBuilder.parse("[playlist]\nNumberOfEntries=2\nFile1=a\nTitle2=Two\nFile2=http://h/b\n");
        assertEquals("a", pls.get(0)[0]);
        assertNull(pls.get(0)[1]);
        assertEquals("http://h/b", pls.get(1)[0]);
        assertEquals("Two", pls.get(1)[1]);

        List<String[]> m3u = PlaylistBuilder.parse("#EXTM3U\n#EXTINF:-1,One, live\nhttp://h/one\n\nrelative/two\n");
        assertEquals(2, m3u.size());
        assertEquals("One, live", m3u.get(0)[1]);
        assertEquals("relative/two", m3u.get(1)[0]);
        assertEquals("http://h/list/relative/two", NetworkUtils.resolveUrl("relative/two", "http://h/list/x.m3u"));
    }

    @Test
    public void statusPagesAreParsedAndBadOnesRefused() {
        // Tag case does not matter, and the song title keeps its comma because it takes all the
        // text after the sixth comma.
        LoadResult result = LoadResult.parse("<HTML><BODY>3,1,7,32,2,128,Song, with comma</BODY></HTML>");
        assertEquals(3, result.getCurrentListeners());
        assertEquals(1, result.getStreamStatus());
        assertEquals(7, result.getPeakListeners());
        assertEquals(32, result.getMaxListeners());
        assertEquals(2, result.getUniqueListeners());
        assertEquals(128, result.getBitrate());
        assertEquals("Song, with comma", result.getSongTitle());

        // null is expected for text without the html and body tags, for fewer than seven fields,
        // and for a field that is not a number.
        assertNull(LoadResult.parse("3,1,7,32,2,128,Song"));
        assertNull(LoadResult.parse("<html><body>3,1,7,32</body></html>"));
        assertNull(LoadResult.parse("<html><body>3,x,7,32,2,128,Song</body></html>"));
    }

    /**
     * One-track playlist titled Own Radio whose stream URL points at this test's server on the
     * port it was given.
     */
    private Playlist ownStation() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        return new PlaylistBuilder("own", "Own").addTracks(new String[]{url}, new String[]{"Own Radio"},
                new String[]{"A station of the test's own."}, new String[]{"stream"}).build();
    }

    /**
     * Returns the list the receiver appends to, so callers can read it after later steps have run.
     */
    private List<String> record(String... actions) {
        List<String> seen = new ArrayList<String>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, filter);
        return seen;
    }

    /**
     * Reads a TextView's text by id; the overload below does the same for dialogs.
     */
    private static String text(Radio76209 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
