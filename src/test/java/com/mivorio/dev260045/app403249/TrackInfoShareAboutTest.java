/*
 * Tests the track info dialog, share intents and about dialog of a Radio76209 screen opened fresh
 * in setUp. ShadowMediaMetadataRetriever is fed tags for the jingle URL so that tag lookups have
 * answers. ShadowPausedAsyncTask's executor is swapped to hold the track info task back until the
 * test runs it. Actions go through StationHost helpers, and results are read from the latest
 * dialog, toast or started activity.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Track info of a file, Share and About from the Radio76209 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoShareAboutTest {
    /**
     * URL of row 2 in the Radio76209 list; the tags below are keyed to this exact string.
     */
    private static final String JINGLE = "http://127.0.0.1:8765/radio76209/jingle.mp3";
    private StationHost host;
    private Radio76209 screen;

    @Before
    public void setUp() throws Exception {
        StationHost.ensureStubServer();
        host = new StationHost();
        screen = host.open(Radio76209.class);
    }

    @Test
    public void trackInfoOfAFileShowsItsTags() {
        // Robolectric's retriever stands in for the device's decoder: it knows the file's tags.
        DataSource jingle = DataSource.toDataSource(JINGLE, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stub Singers");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Station Jingles");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");

        // Title and description come from the playlist row, while artist, album and year come from
        // the tags added above.
        assertTrue(host.contextAction(screen, 2, R.string.audio_context_menu_track_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Radio 76209 Jingle", text(dialog, R.id.title_text));
        assertEquals("Stub Singers", text(dialog, R.id.artist_text));
        assertEquals("Station Jingles", text(dialog, R.id.album_text));
        assertEquals("2016", text(dialog, R.id.year_text));
        assertEquals("A short jingle, a file with tags.", text(dialog, R.id.description_text));
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsTheErrorToast() {
        screen.playlist = new PlaylistBuilder("assets", "Assets").addTracks(new String[]{"missing.mp3"},
                new String[]{"Missing"}, new String[]{""}, new String[]{"asset"}).build();
        screen.bindListView(screen.getListView());
        assertTrue(host.contextAction(screen, 0, R.string.audio_context_menu_track_info));
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // After the failure, trackInfoItem is expected to be back to null.
        assertEquals(null, screen.trackInfoItem);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheTrackInfoTask() {
        // The task is held back, as a slow file would hold it, until the dialog is cancelled.
        List<Runnable> held = new ArrayList<Runnable>();
        // Each runnable handed to the executor is stored in held instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.trackInfoItem = screen.playlist.getItem(2);
        screen.showDialog(3);
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        host.pump();
        // Cancelling clears infoTask. Running the held work afterwards must open no new dialog and
        // must leave showingTrackInfo false.
        assertEquals(null, screen.infoTask);
        held.forEach(Runnable::run);
        host.pump();
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertEquals(false, screen.showingTrackInfo);
    }

    @Test
    public void shareSendsTheListeningToText() {
        // Sharing a file row names its title and URL, while sharing the live row 0 names only its
        // title.
        assertTrue(host.contextAction(screen, 2, R.string.audio_context_menu_share));
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listening to Radio 76209 Jingle " + JINGLE, send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(host.contextAction(screen, 0, R.string.audio_context_menu_share));
        assertEquals("Listening to Radio 76209 Live",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingAPlayingFileNamesItsTaggedTitleAndItsAddress() {
        DataSource jingle = DataSource.toDataSource(JINGLE, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Tune");
        // Playing row 2 first makes the options Share use the row title, a dash, the tagged title
        // and then the URL.
        shadowOf(screen.getListView()).performItemClick(2);
        host.pump();
        host.optionsAction(screen, R.id.share);
        assertEquals("Listening to Radio 76209 Jingle - Tagged Tune " + JINGLE,
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensTheAboutDialog() {
        host.optionsAction(screen, R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Mivorio Radio", shadowOf(about).getTitle().toString());
        assertEquals("Version 4.6.2", text(about, R.id.app_version));
    }

    /**
     * Reads a TextView's text by id within the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
