/*
 * Drives SetRingtoneService and ShareActionProvider inside a StationHost under Robolectric and
 * checks what each leaves behind. The ringtone tests start the service through setSound with an
 * item, a folder name and a sound type, then let the host pump the intent to the service. They
 * read the outcome from three places: the RINGTONE_SET or ERROR replies caught into answers, the
 * rows the service inserts through the shadowed content resolver, and the default sound URIs that
 * RingtoneManager reports. storeOf must be called before the service runs, so the bytes written to
 * entry N are captured. The share tests register two SEND handlers and one VIEW handler, build the
 * provider's list view in a fresh activity, and compare its rows with the package manager's answer
 * and with the history file written after a choice.
 */
package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * SetRingtoneService making an item the default sound of a type, and the share item's provider
 * listing the activities that take the share intent.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneAndShareTest {
    /**
     * Prefix shared by the service's extra keys and its reply actions; setSound and setUp append
     * the suffixes, e.g. SERVICE + "ERROR".
     */
    private static final String SERVICE = "com.mivorio.dev260045.app403249.SetRingtoneService.";
    /**
     * Bytes served over HTTP or written to a file, then compared with what the resolver's output
     * stream received, which shows the service copies the audio unchanged.
     */
    private static final byte[] SOUND = "ID3 a short test tone".getBytes(StandardCharsets.US_ASCII);

    /**
     * Gives each test its own directory for sound files, removed after the test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new host for each test; setUp registers the reply receiver on its application.
     */
    private StationHost host;
    /**
     * Set only by the test that serves audio over HTTP; tearDown stops it when it is present.
     */
    private HttpServer server;
    /**
     * Actions of the service's replies in arrival order; the receiver appends to this list while
     * host.pump() runs the main looper.
     */
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() {
        host = new StationHost();
        // The receiver listens for both reply actions, so a test can assert the exact sequence,
        // e.g. three ERROR entries for three failed starts.
        IntentFilter filter = new IntentFilter(SERVICE + "RINGTONE_SET");
        filter.addAction(SERVICE + "ERROR");
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                answers.add(received.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Stops the HTTP server with no delay so its port and thread do not outlive the test;
        // tests that never create one leave the field null.
        if (server != null) {
            server.stop(0);
        }
    }

    // ========== SetRingtoneService ==========

    @Test
    public void aWebItemBecomesTheRingtone() throws Exception {
        // Port 0 lets the system pick a free loopback port; the URL below reads the chosen port
        // back from getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The only route serves SOUND with a 200 status and its exact length; the item's URL ends
        // in jingle.mp3, which the insert's display name is checked against.
        server.createContext("/radio/jingle.mp3", exchange -> {
            exchange.sendResponseHeaders(200, SOUND.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(SOUND);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/radio/jingle.mp3";
        // Registered before setSound: the first insert the resolver answers gets id 1, so the
        // service's write to that entry lands in this buffer.
        ByteArrayOutputStream stored = storeOf(1);

        setSound(item("Jingle", url), RingtoneManager.TYPE_RINGTONE);

        // Exactly one reply, and it is the success action.
        assertEquals(List.of(SERVICE + "RINGTONE_SET"), answers);
        // The ringtone default points at the inserted entry, EXTERNAL_CONTENT_URI with id 1
        // appended.
        assertEquals(mediaEntry(1), RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
        assertArrayEquals(SOUND, stored.toByteArray());
        // The first recorded insert carries the item's metadata: a display name equal to the URL's
        // last segment, the item's title, and the IS_RINGTONE flag for TYPE_RINGTONE.
        ShadowContentResolver.InsertStatement insert = shadowOf(host.app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("jingle.mp3", insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Jingle", insert.getContentValues().getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // Only the ringtone changes.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aFileItemBecomesTheNotificationOrAlarmSound() throws Exception {
        // The item's url is a local path, not an HTTP URL; both starts below read the same file.
        File file = folder.newFile("bell.mp3");
        Files.write(file.toPath(), SOUND);
        // Two starts give two inserts, numbered 1 and 2 in call order, so the notification buffer
        // is entry 1 and the alarm buffer is entry 2.
        ByteArrayOutputStream notification = storeOf(1);
        ByteArrayOutputStream alarm = storeOf(2);

        // Notification first, then alarm; the ids expected below depend on this order.
        setSound(item("Bell", file.getPath()), RingtoneManager.TYPE_NOTIFICATION);
        setSound(item("Bell", file.getPath()), RingtoneManager.TYPE_ALARM);

        assertEquals(List.of(SERVICE + "RINGTONE_SET", SERVICE + "RINGTONE_SET"), answers);
        assertEquals(mediaEntry(1), RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(mediaEntry(2), RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
        assertArrayEquals(SOUND, notification.toByteArray());
        assertArrayEquals(SOUND, alarm.toByteArray());
        // Each insert is flagged for its own type: IS_NOTIFICATION on the first and IS_ALARM on
        // the second.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(host.app.getContentResolver()).getInsertStatements();
        assertTrue(inserts.get(0).getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertTrue(inserts.get(1).getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        // Neither start touches the ringtone default.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aBadTypeOrAMissingFileAnswersError() throws Exception {
        // The file exists, so the first two starts can fail only because of their type.
        File file = folder.newFile("bell.mp3");
        Files.write(file.toPath(), SOUND);

        // Type 0 and TYPE_ALL are both expected to answer ERROR; the third start has a valid type
        // but points at a path that was never created.
        setSound(item("Bell", file.getPath()), 0);
        setSound(item("Bell", file.getPath()), RingtoneManager.TYPE_ALL);
        setSound(item("Gone", new File(folder.getRoot(), "gone.mp3").getPath()), RingtoneManager.TYPE_RINGTONE);

        // One ERROR per start, in order, and no insert at all, so none of the failing paths
        // creates a media entry.
        assertEquals(List.of(SERVICE + "ERROR", SERVICE + "ERROR", SERVICE + "ERROR"), answers);
        assertTrue(shadowOf(host.app.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * Sets only the title and url fields on the builder; every other field is left as the builder
     * sets it.
     */
    private static AudioItem item(String title, String url) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = title;
        builder.url = url;
        return builder.build();
    }

    /**
     * Starts the service as the stations do.
     */
    private void setSound(AudioItem item, int type) {
        // An explicit intent is used because the host's deliverNext resolves the service class
        // from the component's class name.
        Intent intent = new Intent(host.app, SetRingtoneService.class);
        intent.putExtra(SERVICE + "AUDIO_ITEM", item);
        intent.putExtra(SERVICE + "AUDIO_FOLDER", "audio");
        intent.putExtra(SERVICE + "RINGTONE_TYPE", type);
        // Robolectric only records the start. pump hands it to the service, runs the worker looper
        // when the service is an IntentService, and delivers the reply broadcast to the receiver.
        host.app.startService(intent);
        host.pump();
    }

    /**
     * Robolectric's resolver numbers unanswered inserts 1, 2, ...; the audio written to the
     * entry with that number lands in the returned buffer.
     */
    private ByteArrayOutputStream storeOf(int id) {
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // registerOutputStream makes the shadow resolver return this buffer when the service opens
        // an output stream for that URI.
        shadowOf(host.app.getContentResolver()).registerOutputStream(mediaEntry(id), stored);
        return stored;
    }

    /**
     * The URI the shadow resolver gives an insert into the external audio table, e.g. id 2 gives
     * EXTERNAL_CONTENT_URI with /2 appended.
     */
    private static Uri mediaEntry(int id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    // ========== ShareActionProvider ==========

    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.Send");
    /**
     * Only MAIL and CHAT get a SEND filter. VIEWER answers ACTION_VIEW, so it must not appear in
     * the chooser.
     */
    private static final ComponentName VIEWER = new ComponentName("com.example.viewer", "com.example.viewer.Show");
    /**
     * The text/plain SEND intent given to the provider; its EXTRA_TEXT is checked again on the
     * activity the click starts.
     */
    private static final Intent SHARE = new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Listening to Radio 76209 Live");

    /**
     * Adds the three components to the shadow package manager. Each SEND filter carries
     * CATEGORY_DEFAULT and the text/plain type, so it matches SHARE when the package manager is
     * queried.
     */
    private void registerActivities() throws Exception {
        ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
        for (ComponentName component : new ComponentName[]{MAIL, CHAT}) {
            packages.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(component, filter);
        }
        packages.addActivityIfNotPresent(VIEWER);
        packages.addIntentFilterForActivity(VIEWER, new IntentFilter(Intent.ACTION_VIEW));
    }

    /**
     * The provider as a station's menu sets it up, inside a screen.
     */
    private ListView chooser(String historyFile) {
        // The provider gets a set-up activity as its context, and its view becomes the screen's
        // content before pump runs any work posted to the main looper.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActionProvider provider = new ShareActionProvider(screen);
        // Each test uses its own history file name under the app's files directory, so one test's
        // choices cannot reorder another test's rows.
        provider.setShareHistoryFileName(historyFile);
        provider.setShareIntent(SHARE);
        // The cast throws ClassCastException if the action view is anything other than a ListView.
        ListView view = (ListView) provider.onCreateActionView();
        screen.setContentView(view);
        host.pump();
        return view;
    }

    /**
     * Reads each adapter row as a ResolveInfo and turns it into a ComponentName, so the rows
     * compare by equals with MAIL, CHAT and the package manager's answers.
     */
    private static List<ComponentName> rows(ListView view) {
        List<ComponentName> rows = new ArrayList<ComponentName>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            ResolveInfo info = (ResolveInfo) view.getAdapter().getItem(i);
            rows.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return rows;
    }

    @Test
    public void listsTheActivitiesThatTakeTheShareIntent() throws Exception {
        registerActivities();

        ListView view = chooser("share_list_test");

        // The two SEND activities, not the viewer; without a history in the package manager's order.
        List<ComponentName> handlers = new ArrayList<ComponentName>();
        for (ResolveInfo info : host.app.getPackageManager().queryIntentActivities(SHARE, 0)) {
            handlers.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        // The set comparison checks membership without fixing an order; the list comparison then
        // ties the chooser to the order the package manager returned.
        assertEquals(Set.of(MAIL, CHAT), Set.copyOf(handlers));
        assertEquals(handlers, rows(view));
    }

    @Test
    public void choosingAnActivityStartsItRanksItFirstAndKeepsItInTheHistoryFile() throws Exception {
        registerActivities();
        ListView view = chooser("share_choose_test.xml");
        // The order before the click; the click then picks the second row, whichever activity that
        // row holds.
        List<ComponentName> before = rows(view);

        // Position 1 and id 1 select the second row, and the provider starts that activity with
        // SHARE's extras.
        view.performItemClick(null, 1, 1);
        host.pump();

        // The shadow application records the start instead of launching it, so the next started
        // activity is the one the click chose.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(before.get(1), started.getComponent());
        assertEquals("Listening to Radio 76209 Live", started.getStringExtra(Intent.EXTRA_TEXT));
        // The chosen activity moves to the top, giving [second, first].
        assertEquals(List.of(before.get(1), before.get(0)), rows(view));
        // The history is written on a background thread.
        File history = new File(host.app.getFilesDir(), "share_choose_test.xml");
        // Polls up to 50 times at 100 ms, about 5 seconds in all, until the file exists and holds
        // the closing historical-records tag, so a half-written file is never read.
        for (int i = 0; i < 50 && !(history.exists() && read(history).contains("</historical-records>")); i++) {
            Thread.sleep(100);
        }
        // The history stores the chosen component in its flattened package/class form as an
        // activity attribute.
        assertTrue(read(history).contains("activity=\"" + before.get(1).flattenToString() + "\""));
    }

    /**
     * Returns an empty string for a missing file, so the poll and the final check can call it
     * before the file exists.
     */
    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
