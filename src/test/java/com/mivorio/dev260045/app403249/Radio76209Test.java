/*
 * Checks how Radio76209 gets its playlist through Radio76209_PlaylistManager. Opening the screen
 * expands the station's resource arrays into tracks and saves them. LOAD accepts a saved file only
 * while it is younger than a maximum age, EXPAND reports an entry it cannot fetch, and SAVE fails
 * when there is no playlist. Each request is an intent started at the manager and run to its end
 * by pump. Results are read back from the manager's static status and current playlist, which
 * setUp resets to null, and from the broadcast actions a receiver records in order.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opening Radio76209 and the playlist rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio76209Test {
    /**
     * Actions and broadcasts share this prefix; the extras use the one below it.
     */
    private static final String MANAGER = "com.mivorio.dev260045.app403249.Radio76209.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev260045.app403249.PlaylistManager.extra.";
    private StationHost host;
    private final List<String> broadcasts = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        StationHost.ensureStubServer();
        host = new StationHost();
        // The current playlist is static and outlives a test, so it is cleared first.
        Radio76209_PlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
        filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                broadcasts.add(received.getAction());
            }
        }, filter);
    }

    @Test
    public void opensWithItsTracksExpandedAndSaved() {
        Radio76209 screen = host.open(Radio76209.class);

        // The three rows are the expanded tracks in their array order, with the live stream first.
        assertEquals(3, screen.getListAdapter().getCount());
        AudioItem live = (AudioItem) screen.getListAdapter().getItem(0);
        AudioItem mirror = (AudioItem) screen.getListAdapter().getItem(1);
        assertEquals("Radio 76209 Live", live.getTitle());
        // The .pls entry "stream" is resolved against the playlist file's address.
        assertEquals("http://127.0.0.1:8765/radio76209/stream", mirror.getUrl());
        assertEquals(PlaylistStatus.SAVED, Radio76209_PlaylistManager.getStatus(screen));
    }

    @Test
    public void stationArraysNeedExpanding() {
        assertTrue(Playlist.isExpandable(host.app, R.array.Radio76209_track_types, R.array.Radio76209_track_files));
    }

    @Test
    public void loadTakesASavedPlaylistOnlyWhileItIsYoungerThanMaxAge() throws Exception {
        // One day in ms: a file stamped 1 minute inside that limit is FRESH, and 1 minute past it
        // is STALE.
        long day = 86400000L;
        writeSaved(System.currentTimeMillis() - day + 60000);
        assertEquals(PlaylistStatus.FRESH, load(day));
        // A successful load announces itself as the first recorded broadcast and makes the three
        // tracks current.
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", broadcasts.get(0));
        assertEquals(3, Radio76209_PlaylistManager.getCurrentPlaylist().size());

        writeSaved(System.currentTimeMillis() - day - 60000);
        assertEquals(PlaylistStatus.STALE, load(day));
        // Zero switches the age check off.
        assertEquals(PlaylistStatus.FRESH, load(0));

        host.app.deleteFile("Radio76209_playlist.json");
        // With the file gone the load reports NOT_FOUND, and the latest broadcast is
        // PLAYLIST_NOT_LOADED.
        assertEquals(PlaylistStatus.NOT_FOUND, load(day));
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", broadcasts.get(broadcasts.size() - 1));
    }

    @Test
    public void expandReportsAnEntryThatCannotBeFetched() {
        // Starts from an empty playlist with placeholder id and title.
        Radio76209_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("id", "title").build());
        Intent expand = expandIntent(R.array.Radio76209_track_files);
        // The titles are no addresses, so the playlist-file entry cannot be fetched.
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio76209_track_titles);
        run(expand);
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio76209_PlaylistManager.getStatus(host.app));

        // With the real file array the same request expands the tracks, saves them because of
        // SAVE_AFTER_EXPANDING, and ends with three tracks.
        run(expandIntent(R.array.Radio76209_track_files));
        assertEquals(PlaylistStatus.SAVED, Radio76209_PlaylistManager.getStatus(host.app));
        assertEquals(3, Radio76209_PlaylistManager.getCurrentPlaylist().size());
    }

    @Test
    public void saveWithoutAPlaylistFails() {
        Intent save = new Intent(MANAGER + "action.SAVE", null, host.app, Radio76209_PlaylistManager.class);
        save.putExtra(EXTRA + "FILENAME", "Radio76209_playlist.json");
        run(save);
        assertEquals(PlaylistStatus.ERROR_SAVING, Radio76209_PlaylistManager.getStatus(host.app));
        // The failed save leaves the current playlist null, as setUp set it.
        assertNull(Radio76209_PlaylistManager.getCurrentPlaylist());
    }

    /**
     * An EXPAND request built from the station's arrays with filesResId as the file list, written
     * to the station's JSON file afterwards.
     */
    private Intent expandIntent(int filesResId) {
        Intent expand = new Intent(MANAGER + "action.EXPAND", null, host.app, Radio76209_PlaylistManager.class);
        expand.putExtra(EXTRA + "FILES_RES_ID", filesResId);
        expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio76209_track_titles);
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio76209_track_descriptions);
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio76209_track_types);
        expand.putExtra(EXTRA + "FILENAME", "Radio76209_playlist.json");
        expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return expand;
    }

    /**
     * maxAge is in milliseconds; the status is read right after the request has run.
     */
    private PlaylistStatus load(long maxAge) {
        Intent load = new Intent(MANAGER + "action.LOAD", null, host.app, Radio76209_PlaylistManager.class);
        load.putExtra(EXTRA + "FILENAME", "Radio76209_playlist.json");
        load.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        run(load);
        return Radio76209_PlaylistManager.getStatus(host.app);
    }

    private void run(Intent intent) {
        host.app.startService(intent);
        host.pump();
    }

    /**
     * Writes a real saved playlist, then rewrites its JSON with the given timestamp, so the file's
     * age can be set without waiting.
     */
    private void writeSaved(long timestamp) throws Exception {
        Playlist playlist = new PlaylistBuilder("Radio76209/radio_playlist_403249_260045_76209", "Radio")
                .setTracks(host.app, R.array.Radio76209_track_files, R.array.Radio76209_track_titles,
                        R.array.Radio76209_track_descriptions, R.array.Radio76209_track_types)
                .build();
        new PlaylistStore(playlist).writeToFile(host.app, "Radio76209_playlist.json");
        JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                host.app.getFileStreamPath("Radio76209_playlist.json").toPath()), "UTF-8"));
        // Only the timestamp is replaced; the tracks stay as they were written.
        json.put("timestamp", timestamp);
        try (OutputStream out = host.app.openFileOutput("Radio76209_playlist.json", Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }
}
