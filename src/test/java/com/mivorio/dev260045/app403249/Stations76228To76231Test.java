/*
 * Runs every test once for each station screen from Radio76228 to Radio76231. Each row of the
 * parameter table gives the screen class and what it is expected to do: whether it plays on open
 * in three service states, whether an asset it cannot open yields a toast, and the details text in
 * its share message. setUp gives each test a fresh StationHost. playlistOf and setPlaylist reach
 * into each screen's playlist field and list refresh method, which have different names per class.
 * playOther drives AudioService directly through onStartCommand to play another playlist and then
 * pause or stop it.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stations Radio76228, Radio76229, Radio76230 and Radio76231: each opens and plays a tapped track,
 * and the rules in which they differ from one another.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Stations76228To76231Test {
    /**
     * Address of the single track in the other playlist that playOther plays.
     */
    private static final String STREAM = "http://127.0.0.1:8765/radio76228/stream";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        // Radio76228 is the only row that plays when stopped on its own playlist and the only one
        // with the toast. Radio76230 is the only row that plays over a paused station but not over
        // a stopped one. Radio76231 alone differs in share details.
        return Arrays.asList(new Object[][]{
                // station, plays on open when the service is stopped on its own playlist / stopped
                // on another / paused on another, an unreadable asset's track info shows a toast,
                // the share details of an item
                {Radio76228.class, true, true, false, true, "Artist, Album, 1999"},
                {Radio76229.class, false, true, false, false, "Artist, Album, 1999"},
                {Radio76230.class, false, false, true, false, "Artist, Album, 1999"},
                {Radio76231.class, false, true, false, false, "Album, 1999, 3:00"},
        });
    }

    private final Class<? extends ListActivity> station;
    private final boolean playsWhenStoppedOnOwn;
    private final boolean playsWhenStoppedOnOther;
    private final boolean playsWhenPausedOnOther;
    private final boolean assetErrorToast;
    private final String shareDetails;
    /**
     * Replaced in setUp before each test.
     */
    private StationHost host;

    public Stations76228To76231Test(Class<? extends ListActivity> station, boolean playsWhenStoppedOnOwn,
            boolean playsWhenStoppedOnOther, boolean playsWhenPausedOnOther, boolean assetErrorToast,
            String shareDetails) {
        this.station = station;
        this.playsWhenStoppedOnOwn = playsWhenStoppedOnOwn;
        this.playsWhenStoppedOnOther = playsWhenStoppedOnOther;
        this.playsWhenPausedOnOther = playsWhenPausedOnOther;
        this.assetErrorToast = assetErrorToast;
        this.shareDetails = shareDetails;
    }

    @Before
    public void setUp() throws Exception {
        StationHost.ensureStubServer();
        host = new StationHost();
    }

    @Test
    public void opensAndPlaysTheTappedTrack() {
        ListActivity screen = host.open(station);
        AudioService service = host.service(AudioService.class);
        // The screen is stopped first so that the tap on row 0, not any start-on-open rule, is
        // what starts playback.
        screen.findViewById(R.id.stop).performClick();
        host.pump();

        shadowOf(screen.getListView()).performItemClick(0);
        host.pump();

        AudioItem first = (AudioItem) screen.getListAdapter().getItem(0);
        assertTrue(service.isPlaying());
        assertEquals(first.getTitle(), service.streamSource.getTitle());
        // Together the two checks tie the view to the service's now-playing text and that text to
        // the tapped row's title.
        String title = ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
        assertEquals(service.getNowPlayingText(), title);
        assertTrue(title, title.startsWith(first.getTitle()));
    }

    /**
     * A fresh screen starts its first track by its own rule, read from the service's state.
     */
    @Test
    public void firstOpenPlaysByTheStationsRule() {
        AudioService service = host.service(AudioService.class);
        host.open(station);
        // The stop goes to the service directly after the first open, giving the
        // stopped-on-own-playlist case that the next opensPlaying call meets.
        service.onStartCommand(new Intent(AudioService.ACTION_STOP), 0, 1);
        host.pump();
        assertEquals(playsWhenStoppedOnOwn, opensPlaying());

        // playOther leaves the service on the other playlist, stopped here and paused below, and
        // each opensPlaying call opens a new screen against that state.
        playOther(AudioService.ACTION_STOP);
        assertEquals(playsWhenStoppedOnOther, opensPlaying());

        playOther(AudioService.ACTION_PAUSE);
        assertEquals(playsWhenPausedOnOther, opensPlaying());
    }

    @Test
    public void trackInfoOfAnAssetThatCannotBeOpened() {
        ListActivity screen = host.open(station);
        // The only track is an asset named missing.mp3; screens without the toast must still show
        // a dialog carrying the title and description given here.
        setPlaylist(screen, new PlaylistBuilder("assets", "Assets").addTracks(new String[]{"missing.mp3"},
                new String[]{"Missing"}, new String[]{"Not packed."}, new String[]{"asset"}).build());

        assertTrue(host.contextAction(screen, 0, R.string.audio_context_menu_track_info));

        if (assetErrorToast) {
            assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Missing", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
            assertEquals("Not packed.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        }
    }

    @Test
    public void shareNamesTheStationsDetails() {
        ListActivity screen = host.open(station);
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = "Song";
        builder.url = "http://127.0.0.1:8765/song.mp3";
        builder.artist = "Artist";
        builder.album = "Album";
        // 180000 ms is three minutes, which Radio76231 shows as 3:00 in its share details.
        builder.duration = 180000;
        AudioItem item = builder.build();
        // The year is set on the built item, not through the builder.
        item.year = "1999";
        Playlist playlist = new PlaylistBuilder("share", "Share").build();
        playlist.items.add(item);
        setPlaylist(screen, playlist);

        assertTrue(host.contextAction(screen, 0, R.string.audio_context_menu_share));

        Intent send = shadowOf(screen).getNextStartedActivity();
        // For Radio76231 the expected text reads Listening to Song (Album, 1999, 3:00) followed by
        // the song URL.
        assertEquals("Listening to Song (" + shareDetails + ") http://127.0.0.1:8765/song.mp3",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A cancel that comes before an expand is reported once, as the only outcome of that expand.
     */
    @Test
    public void anExpandAfterACancelReportsTheCancelOnce() throws Exception {
        host.open(station);
        // Manager intent actions join the package, the station's simple name and
        // .PlaylistManager., e.g.
        // com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.CANCEL.
        String manager = "com.mivorio.dev260045.app403249." + station.getSimpleName() + ".PlaylistManager.";
        List<String> errors = new ArrayList<String>();
        // The receiver collects every ERROR broadcast from this station's manager, and the list is
        // read only after the pump.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getAction());
            }
        }, new IntentFilter(manager + "broadcast.ERROR"));
        // The manager service class is the station class name with _PlaylistManager appended,
        // loaded by name so that one test serves all four stations.
        ComponentName component = new ComponentName(host.app, Class.forName(station.getName() + "_PlaylistManager"));
        // Both requests are sent before the single pump, so the count covers what both produced.
        host.app.startService(new Intent(manager + "action.CANCEL").setComponent(component));
        host.app.startService(new Intent(manager + "action.EXPAND").setComponent(component));
        host.pump();
        assertEquals(1, errors.size());
    }

    /**
     * True only when the service plays and its playlist id matches that of the screen just opened,
     * so a service still playing another station's stream counts as false.
     */
    private boolean opensPlaying() {
        ListActivity screen = host.open(station);
        AudioService service = host.service(AudioService.class);
        return service.isPlaying() && service.getPlaylist().getId().equals(playlistOf(screen).getId());
    }

    /**
     * Plays another station's stream on the service, then pauses or stops it.
     */
    private void playOther(String action) {
        // The playlist holds one stream track, and the play command names index 0. Each command is
        // followed by a pump before the next one is sent.
        AudioService service = host.service(AudioService.class);
        service.setPlaylist(new PlaylistBuilder("other", "Other").addTracks(new String[]{STREAM},
                new String[]{"Other"}, new String[]{""}, new String[]{"stream"}).build());
        service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
        host.pump();
        service.onStartCommand(new Intent(action), 0, 1);
        host.pump();
    }

    /**
     * Radio76229 keeps its playlist in mPlaylist and the others in playlist; any screen not of the
     * three named classes is cast to Radio76228.
     */
    private static Playlist playlistOf(ListActivity screen) {
        if (screen instanceof Radio76229) {
            return ((Radio76229) screen).mPlaylist;
        } else if (screen instanceof Radio76230) {
            return ((Radio76230) screen).playlist;
        } else if (screen instanceof Radio76231) {
            return ((Radio76231) screen).playlist;
        }
        return ((Radio76228) screen).playlist;
    }

    /**
     * After setting the playlist, each branch calls that class's own refresh method with the list
     * view, so the new rows are in the adapter before a context action is taken.
     */
    private static void setPlaylist(ListActivity screen, Playlist playlist) {
        if (screen instanceof Radio76229) {
            ((Radio76229) screen).mPlaylist = playlist;
            ((Radio76229) screen).updateListView(screen.getListView());
        } else if (screen instanceof Radio76230) {
            ((Radio76230) screen).playlist = playlist;
            ((Radio76230) screen).refreshListAdapter(screen.getListView());
        } else if (screen instanceof Radio76231) {
            ((Radio76231) screen).playlist = playlist;
            ((Radio76231) screen).refreshList(screen.getListView());
        } else {
            ((Radio76228) screen).playlist = playlist;
            ((Radio76228) screen).refreshList(screen.getListView());
        }
    }
}
