/*
 * Saves a Playlist as one JSON object in a private app file and restores it in two steps.
 * readFromFile parses the text and its timestamp, then createPlaylist builds a new Playlist from
 * the parsed object. state records the outcome of each operation. writeToFile stamps the current
 * time and stores the playlist fields and every track. playerState is not written, so a restored
 * playlist has its default.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Reads and writes a playlist as JSON in the app's private files, with the time it was written.
 */
final class PlaylistStore {
    /**
     * Nothing in this class sets CANCELLED; another thread must assign it for readFromFile to stop
     * early.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Milliseconds since the epoch, taken when the file was written; it stays unchanged when a
     * read fails or is cancelled.
     */
    long timestamp;
    /**
     * Only the one-argument constructor sets this, and writeToFile reads it, so writes need a
     * store built with a playlist.
     */
    private Playlist playlist;
    /**
     * Filled only by a read that reaches FINISHED; createPlaylist reads it, so it must follow such
     * a read.
     */
    private JSONObject json;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /**
     * A missing file throws FileNotFoundException; a file that is not a playlist fails the store.
     */
    void readFromFile(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(context.openFileInput(fileName), "UTF-8");
        try {
            char[] buffer = new char[4096];
            int n;
            // Cancellation is checked between 4096-char reads.
            while ((n = reader.read(buffer)) != -1 && state != TaskState.CANCELLED) {
                text.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        // A cancelled read keeps the state CANCELLED, leaves json and timestamp as they were, and
        // discards the text read so far.
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            json = new JSONObject(text.toString());
            // Text that is valid JSON but lacks a numeric "timestamp" also ends in FAILED.
            timestamp = json.getLong("timestamp");
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
        }
    }

    Playlist createPlaylist(Context context) {
        try {
            Playlist result = new Playlist();
            result.id = json.getString("id");
            result.title = json.getString("title");
            result.description = json.getString("description");
            result.image = json.getString("image");
            result.type = json.getString("type");
            result.options = json.getInt("options");
            result.audioFolder = json.getString("audioFolder");
            result.ownerClass = json.getString("ownerClass");
            result.loadMode = LoadMode.valueOf(json.getString("loadMode"));
            result.mode = PlaylistMode.valueOf(json.getString("mode"));
            result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.title = track.getString("title");
                builder.url = track.getString("url");
                builder.artist = track.getString("artist");
                builder.album = track.getString("album");
                builder.sourceType = AudioSourceType.valueOf(track.getString("sourceType"));
                AudioItem item = builder.build();
                item.description = track.getString("description");
                item.year = track.getString("year");
                result.items.add(item);
            }
            // setCurrentTrack turns an index outside the loaded tracks into -1; for example, a
            // stored 5 with three tracks becomes -1.
            result.setCurrentTrack(json.getInt("currentTrack"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or a value of the wrong type marks the store failed and gives null
            // instead of a partly filled playlist.
            state = TaskState.FAILED;
            return null;
        }
    }

    void writeToFile(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONObject out = new JSONObject();
            // The time is taken before the file is opened, so it records when this snapshot was
            // built.
            out.put("timestamp", System.currentTimeMillis());
            out.put("id", playlist.id);
            out.put("title", playlist.title);
            out.put("description", playlist.description);
            out.put("image", playlist.image);
            out.put("type", playlist.type);
            out.put("options", playlist.options);
            out.put("audioFolder", playlist.audioFolder);
            out.put("ownerClass", playlist.ownerClass);
            out.put("loadMode", playlist.loadMode.name());
            out.put("mode", playlist.mode.name());
            out.put("repeatMode", playlist.repeatMode.name());
            out.put("currentTrack", playlist.currentTrack);
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject track = new JSONObject();
                track.put("title", item.title);
                track.put("url", item.url);
                track.put("artist", item.artist);
                track.put("album", item.album);
                track.put("sourceType", item.sourceType.name());
                track.put("description", item.description);
                track.put("year", item.year);
                tracks.put(track);
            }
            out.put("tracks", tracks);
            // MODE_PRIVATE replaces any earlier file of this name instead of appending.
            Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
            try {
                writer.write(out.toString());
            } finally {
                writer.close();
            }
            // Reached only after the writer closes; an IOException from opening or writing
            // propagates and leaves the state RUNNING.
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // JSON errors are wrapped as IOException, so callers handle a single exception type
            // for every write failure.
            throw new IOException(e);
        }
    }
}
