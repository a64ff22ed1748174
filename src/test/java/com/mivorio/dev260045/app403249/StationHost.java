package com.mivorio.dev260045.app403249;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plays the host's part for a station screen under Robolectric, which records service starts and
 * binds instead of running them: it creates each service of the app that is started or bound,
 * hands it its intents and its binder, and runs the main looper, broadcasts and the services'
 * worker threads until nothing is left to do. Media is Robolectric's MediaPlayer. The stations'
 * arrays point at the stubs/ stream server, started here when it is not running.
 */
final class StationHost {
    static final int STUB_PORT = 8765;
    private static Process stubServer;

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private final Set<Intent.FilterComparison> bindsWithoutAction = new HashSet<Intent.FilterComparison>();
    ActivityController<? extends Activity> controller;
    private int startId;

    StationHost() {
        // AsyncTasks run where they are started; their results come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        answerBinds(AudioCacheService.class, (String) null);
        answerBinds(AudioService.class, "com.mivorio.dev260045.app403249.audio.action.START",
                "com.mivorio.dev260045.app403249.audio.action.PLAY");
    }

    /**
     * Starts the stubs/ stream server on its port unless one already answers there.
     */
    static synchronized void ensureStubServer() throws IOException, InterruptedException {
        if (answers()) {
            return;
        }
        stubServer = new ProcessBuilder("python3", "stubs/stream_server.py", "--port", String.valueOf(STUB_PORT))
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(stubServer::destroy));
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", STUB_PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    <S extends Service> S service(Class<S> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (S) service;
    }

    private void answerBinds(Class<? extends Service> type, String... actions) {
        ComponentName component = new ComponentName(app, type);
        for (String action : actions) {
            Intent intent = new Intent(action).setComponent(component);
            if (action == null) {
                bindsWithoutAction.add(new Intent.FilterComparison(intent));
            }
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, component,
                    service(type).onBind(intent));
        }
    }

    <A extends Activity> A open(Class<A> station) {
        controller = Robolectric.buildActivity(station).setup();
        pump();
        return station.cast(controller.get());
    }

    /**
     * Runs everything that is due: started services get their intents, IntentServices' workers
     * finish, the main looper delivers broadcasts and callbacks, until a round starts nothing new.
     */
    void pump() {
        boolean busy = true;
        while (busy) {
            busy = false;
            idleWorkers();
            shadowOf(Looper.getMainLooper()).idle();
            while (deliverNext()) {
                busy = true;
            }
        }
    }

    /**
     * Hands the next started intent to its service without waiting for the service's worker.
     */
    boolean deliverNext() {
        Intent next = shadowApp.getNextStartedService();
        if (next != null) {
            deliver(next);
        }
        return next != null;
    }

    /**
     * Robolectric records a bind as a start too: the cache service's bind intent is no start.
     */
    private void deliver(Intent intent) {
        if (bindsWithoutAction.contains(new Intent.FilterComparison(intent))) {
            return;
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(type).onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void idleWorkers() {
        for (Service service : services.values()) {
            if (service instanceof IntentService) {
                try {
                    Field field = IntentService.class.getDeclaredField("mServiceLooper");
                    field.setAccessible(true);
                    shadowOf((Looper) field.get(service)).idle();
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Long-presses a row: builds the screen's context menu for it and selects the item with that
     * title. False when the menu has no such item.
     */
    boolean contextAction(android.app.ListActivity screen, int position, int titleResId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        View row = screen.getListAdapter().getView(position, null, screen.getListView());
        screen.onCreateContextMenu(menu, screen.getListView(),
                new AdapterView.AdapterContextMenuInfo(row, position, position));
        String title = screen.getString(titleResId);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                screen.onContextItemSelected(menu.getItem(i));
                pump();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the screen's options menu (ActionBarSherlock does not hand it to Robolectric) and
     * selects an item of it.
     */
    void optionsAction(Activity screen, int itemId) {
        screen.onCreateOptionsMenu(new RoboMenu(screen));
        shadowOf(screen).clickMenuItem(itemId);
        pump();
    }

    /**
     * What the screen shows: title, rows, controls, and any toast or dialog.
     */
    String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("Screen: ").append(activity.getTitle()).append('\n');
        ListAdapter adapter = ((android.app.ListActivity) activity).getListAdapter();
        int rows = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < rows; i++) {
            AudioItem item = (AudioItem) adapter.getItem(i);
            out.append("  row ").append(i).append(": ").append(item.getTitle()).append(" <").append(item.getUrl())
                    .append(">\n");
        }
        out.append("Now playing: ").append(text(activity, R.id.track_title)).append('\n');
        out.append("Time: ").append(text(activity, R.id.time_current)).append('\n');
        out.append("Controls:");
        for (int id : new int[]{R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next}) {
            View view = activity.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                out.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        out.append('\n');
        if (ShadowToast.getLatestToast() != null) {
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(describe(dialog)).append('\n');
        }
        return out.toString();
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof ProgressDialog) {
            return "progress";
        }
        if (dialog instanceof AlertDialog) {
            return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
        }
        return dialog.getClass().getSimpleName();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Draws the screen's window at phone size into a PNG.
     */
    static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
