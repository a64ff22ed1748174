/*
 * Drives AudioCacheService end to end under Robolectric against a loopback HttpServer started for
 * each test: /fast/ sends the whole 200 KB track at once, while /slow/ trickles it out. A receiver
 * registered in setUp turns each cache broadcast into an "ACTION file" string in events. The file
 * is taken from whichever of the FILENAME, TO_PATH or FILE extras is present, so each test can
 * compare the broadcasts it caused in order. Every test starts after the service has loaded
 * Test_cache.dat and events has been cleared.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioCacheService with its saver, loader, downloader and delete task, as the stations use it:
 * switching cache files, downloading a track from a server of the test's own and cancelling it,
 * deleting the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String BROADCAST = "com.mivorio.dev260045.app403249.AudioCache.broadcast.";
    private static final String EXTRA = "com.mivorio.dev260045.app403249.extra.";
    /**
     * Each byte is its index wrapped to a byte, so a copy that is truncated or shifted fails the
     * array comparison.
     */
    private static final byte[] TRACK = new byte[200 * 1024];

    static {
        for (int i = 0; i < TRACK.length; i++) {
            TRACK[i] = (byte) i;
        }
    }

    private StationHost host;
    private AudioCacheService service;
    private HttpServer server;
    private ExecutorService serverThreads;
    /**
     * Counts only /fast/ requests, which shows that a second download was served from disk.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Released once the first slow kilobyte has been flushed, so the cancel test knows the
     * download is under way.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; address() reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fast/", exchange -> {
            requests.incrementAndGet();
            try (OutputStream out = answer(exchange)) {
                out.write(TRACK);
            }
        });
        // 1 KB every 20 ms, so a download is still running when the test cancels it.
        server.createContext("/slow/", exchange -> {
            try (OutputStream out = answer(exchange)) {
                // 200 KB in 1 KB steps is 200 writes, about 4 s in all at 20 ms each.
                for (int i = 0; i < TRACK.length; i += 1024) {
                    out.write(TRACK, i, 1024);
                    out.flush();
                    slowStarted.countDown();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // The downloader hung up.
            }
        });
        // A thread pool serves each exchange on a thread of its own, so the sleeps of /slow/ do
        // not hold up other requests.
        serverThreads = Executors.newCachedThreadPool();
        server.setExecutor(serverThreads);
        server.start();

        // Storage is reported as mounted, because the cache directory is expected to be the
        // external music directory (see the check on getLastKey).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new StationHost();
        service = host.service(AudioCacheService.class);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"SAVED", "LOADED", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR"}) {
            filter.addAction(BROADCAST + action);
        }
        // A filter matches only intents whose categories it lists in full, so broadcasts that
        // carry the default category need it here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String file = intent.hasExtra(EXTRA + "FILENAME") ? intent.getStringExtra(EXTRA + "FILENAME")
                        : intent.hasExtra(EXTRA + "TO_PATH") ? intent.getStringExtra(EXTRA + "TO_PATH")
                        : intent.getStringExtra(EXTRA + "FILE");
                // Strips the shared prefix: a SAVED broadcast with FILENAME Test_cache.dat is
                // recorded as "SAVED Test_cache.dat".
                events.add(intent.getAction().substring(BROADCAST.length()) + " " + file);
            }
        }, filter);

        // What a station does once it is bound.
        service.requestCache("Test_cache.dat");
        host.pump();
        // After pump exactly one LOADED broadcast for the requested file must have arrived;
        // otherwise every test fails here.
        assertEquals(Arrays.asList("LOADED Test_cache.dat"), events);
        events.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        serverThreads.shutdownNow();
    }

    @Test
    public void switchingCacheFilesSavesTheCurrentOneAndLoadingItAgainGivesItsEntriesBack() {
        String track = address("/fast/track.mp3");
        // 61000 ms and PAUSED are the values that the reload must restore.
        service.putItem(track, 61000, CacheState.PAUSED);

        service.requestCache("Other_cache.dat");
        host.pump();
        // Switching files writes the current cache before loading the other one, in that order,
        // and the new cache does not hold the track.
        assertEquals(Arrays.asList("SAVED Test_cache.dat", "LOADED Other_cache.dat"), events);
        assertTrue(host.app.getFileStreamPath("Test_cache.dat").exists());
        assertFalse(service.hasItem(track));

        service.requestCache("Test_cache.dat");
        host.pump();
        // Loading Test_cache.dat again restores the entry's position and state, and the last key
        // is the external music directory.
        assertEquals(61000, service.getItem(track).getPosition());
        assertEquals(CacheState.PAUSED, service.getState(track));
        assertEquals(host.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath(), service.getLastKey());
    }

    @Test
    public void downloadWritesTheTrackAtItsCachePathOnce() throws Exception {
        String track = address("/fast/track.mp3");
        assertTrue(service.download(track, false, false));
        host.pump();

        String path = service.getPath(track);
        // The cache path is the URL's file name inside the last-key directory.
        assertEquals(new File(service.getLastKey(), "track.mp3").getAbsolutePath(), path);
        assertEquals(Arrays.asList("DOWNLOADED " + path), events);
        assertEquals(CacheState.DOWNLOADED, service.getState(track));
        // Once downloaded, getUrl answers the local path instead of the network address.
        assertEquals(path, service.getUrl(track));
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));

        // Asked again, the service finds the file and does not fetch it a second time.
        assertTrue(service.download(track, false, false));
        host.pump();
        // The second call adds only ALREADY_IN_CACHE as events' second entry, and requests stays
        // at 1.
        assertEquals("ALREADY_IN_CACHE " + path, events.get(1));
        assertEquals(1, requests.get());
    }

    @Test
    public void cancelStopsADownloadUnderWayAndLeavesNoFile() throws Exception {
        final List<Long> progress = new ArrayList<Long>();
        IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app403249.FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each progress report's byte count; a report that lacks the extra counts
                // as 0.
                progress.add(intent.getLongExtra(EXTRA + "PROGRESS_BYTES", 0));
            }
        }, filter);
        String track = address("/slow/slow.mp3");
        assertTrue(service.download(track, false, false));
        // Step by step, because pump would wait for the download to end.
        host.deliverNext();
        // await returns false after 10 s with nothing sent, which fails the test instead of
        // hanging it.
        assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
        // Runs the main-looper work that is already queued before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheState.DOWNLOADING, service.getState(track));

        // The cancel goes through the same steps: one delivery, then a full pump now that the
        // download can end.
        service.cancelDownload(track);
        host.deliverNext();
        host.pump();

        assertEquals(CacheState.CANCELLED, service.getState(track));
        assertFalse(service.isPending(track));
        assertFalse(new File(service.getPath(track)).exists());
        // No broadcast of any of the six cache actions arrived, DOWNLOADED and ERROR included.
        assertEquals(new ArrayList<String>(), events);
        // It stopped within its first 64 KB, before the first progress report.
        assertEquals(new ArrayList<Long>(), progress);
    }

    @Test
    public void deleteRemovesTheCachedFileAndTheTrackPlaysFromItsAddressAgain() {
        String track = address("/fast/track.mp3");
        service.download(track, false, false);
        host.pump();
        String path = service.getPath(track);
        events.clear();

        // After pump the delete shows as a DELETED broadcast, and the track is READY again with
        // its network address.
        assertTrue(service.deleteCachedFile(track));
        host.pump();
        assertFalse(new File(path).exists());
        assertEquals(Arrays.asList("DELETED " + path), events);
        assertEquals(CacheState.READY, service.getState(track));
        assertEquals(track, service.getUrl(track));
        // Nothing is cached any more, so there is nothing to delete.
        assertFalse(service.deleteCachedFile(track));

        // A file that went missing by itself is marked deleted at once.
        service.download(track, false, false);
        host.pump();
        assertTrue(new File(path).delete());
        // No pump follows, so the READY state and the empty pending mark must be set within this
        // call.
        assertTrue(service.deleteCachedFile(track));
        assertEquals(CacheState.READY, service.getState(track));
        assertFalse(service.isPending(track));
    }

    /**
     * Declares the full track length before any body byte is sent, so both contexts must write
     * exactly TRACK.length bytes; the caller closes the stream.
     */
    private static OutputStream answer(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, TRACK.length);
        return exchange.getResponseBody();
    }

    private String address(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }
}
