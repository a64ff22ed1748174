/*
 * Fills one Playlist with station metadata through chained setters, then adds tracks either as
 * given (setTracks) or with expansion (addTracks). Expansion downloads each playlist file over
 * HTTP and parses it into location and title pairs. Each location is resolved against the file's
 * URL and added as a STREAM item. state is volatile so cancel can be called from another thread
 * while addTracks runs.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a station's playlist from its arrays. addTracks expands each playlist-file entry (.pls
 * or .m3u) into the streams it lists, fetching the file on the calling thread; build() gives null
 * when an expansion failed or was cancelled.
 */
public final class PlaylistBuilder {
    private final Playlist playlist = new Playlist();
    /**
     * Written by cancel, possibly on another thread, and read by the addTracks loop before each
     * entry.
     */
    private volatile TaskState state = TaskState.PENDING;
    /**
     * Set by any entry whose expansion throws and never cleared, so one bad file fails the build
     * even though later entries are still added.
     */
    private boolean failed;

    public PlaylistBuilder(Context context) {
        // The id stays empty with this constructor unless setPath sets it.
        playlist.title = context.getString(R.string.app_name);
    }

    public PlaylistBuilder(String id, String title) {
        playlist.id = id;
        playlist.title = title;
    }

    PlaylistBuilder setPath(String path) {
        playlist.id = path;
        return this;
    }

    PlaylistBuilder setLoadMode(LoadMode loadMode) {
        playlist.loadMode = loadMode;
        return this;
    }

    PlaylistBuilder setMode(PlaylistMode mode) {
        playlist.mode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setOwnerClass(String ownerClass) {
        playlist.ownerClass = ownerClass;
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        playlist.description = description;
        return this;
    }

    PlaylistBuilder setImage(String image) {
        playlist.image = image;
        return this;
    }

    PlaylistBuilder setType(String type) {
        playlist.type = type;
        return this;
    }

    PlaylistBuilder setOptions(int options) {
        playlist.options = options;
        return this;
    }

    /**
     * Takes the station's entries as they are, without expanding any.
     */
    PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        String[] files = context.getResources().getStringArray(filesResId);
        String[] titles = context.getResources().getStringArray(titlesResId);
        String[] descriptions = context.getResources().getStringArray(descriptionsResId);
        String[] types = context.getResources().getStringArray(typesResId);
        for (int i = 0; i < files.length; i++) {
            // files decides the count; a missing title, description or type becomes an empty
            // string through at().
            playlist.items.add(item(files[i], at(titles, i), at(descriptions, i), AudioSourceType.fromName(at(types, i))));
        }
        return this;
    }

    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Items are appended to whatever the playlist already holds, so repeated calls accumulate
        // entries.
        state = TaskState.RUNNING;
        // Cancellation is seen only between entries, so a download already in progress finishes
        // before the loop stops.
        for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
            AudioSourceType type = AudioSourceType.fromName(at(types, i));
            if (type != AudioSourceType.PLAYLIST) {
                playlist.items.add(item(files[i], at(titles, i), at(descriptions, i), type));
                continue;
            }
            try {
                expand(files[i], at(titles, i), at(descriptions, i));
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
        }
        // A cancel during the loop leaves CANCELLED in place instead of overwriting it with
        // FINISHED or FAILED.
        if (state == TaskState.RUNNING) {
            state = failed ? TaskState.FAILED : TaskState.FINISHED;
        }
        return this;
    }

    Playlist build() {
        return failed || state == TaskState.CANCELLED ? null : playlist;
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    private void expand(String fileUrl, String title, String description) throws IOException {
        // A file with no entries throws, so the entry counts as a failed expansion.
        List<String[]> entries = parse(fetch(fileUrl));
        if (entries.isEmpty()) {
            throw new IOException("No entries in " + fileUrl);
        }
        for (String[] entry : entries) {
            // Each location is resolved against the playlist file's own URL; an empty result skips
            // that entry.
            String url = NetworkUtils.resolveUrl(entry[0], fileUrl);
            if (url.length() > 0) {
                // The station entry's title is used when the file gives none; the description
                // always comes from the station entry.
                String entryTitle = entry[1] != null && entry[1].length() > 0 ? entry[1] : title;
                playlist.items.add(item(url, entryTitle, description, AudioSourceType.STREAM));
            }
        }
    }

    /**
     * Entries of a .pls (FileN= and TitleN= lines) or an .m3u (one location a line, #EXTINF
     * giving the next one's title), as {location, title} pairs in file order.
     */
    static List<String[]> parse(String text) {
        List<String[]> entries = new ArrayList<String[]>();
        // The format is chosen once for the whole text: leading [playlist], in any case, means
        // .pls; anything else is read as .m3u.
        boolean pls = text.trim().toLowerCase().startsWith("[playlist]");
        List<String> plsTitles = new ArrayList<String>();
        String extTitle = null;
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (pls) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim().toLowerCase();
                String value = line.substring(eq + 1).trim();
                if (key.startsWith("file")) {
                    entries.add(new String[]{value, null, key.substring(4)});
                } else if (key.startsWith("title")) {
                    // Titles are kept as "number=value", e.g. "Title1=Jazz" becomes "1=Jazz",
                    // because a TitleN line may come before or after its FileN line.
                    plsTitles.add(key.substring(5) + "=" + value);
                }
            } else if (line.startsWith("#EXTINF")) {
                int comma = line.indexOf(',');
                // An #EXTINF line with no comma clears the pending title.
                extTitle = comma < 0 ? null : line.substring(comma + 1).trim();
            } else if (line.length() > 0 && !line.startsWith("#")) {
                // The pending title applies only to this location line, then resets, so a later
                // line without #EXTINF gets a null title.
                entries.add(new String[]{line, extTitle});
                extTitle = null;
            }
        }
        // Only .pls entries have three slots. Matching on number plus "=" keeps "1" from matching
        // "10=…", and when several TitleN lines share a number, the last one wins.
        for (String[] entry : entries) {
            if (entry.length == 3) {
                for (String t : plsTitles) {
                    if (t.startsWith(entry[2] + "=")) {
                        entry[1] = t.substring(entry[2].length() + 1);
                    }
                }
            }
        }
        return entries;
    }

    private static String fetch(String fileUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + fileUrl);
            }
            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line terminators, so lines are rejoined with \n, which parse splits
            // on.
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static AudioItem item(String url, String title, String description, AudioSourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = url;
        builder.title = title;
        builder.sourceType = type;
        AudioItem item = builder.build();
        // The description is set on the built item rather than through the builder.
        item.description = description;
        return item;
    }

    private static String at(String[] values, int index) {
        // A null array or an index past its end gives "", so the title, description and type
        // arrays may be shorter than files.
        return values != null && index < values.length ? values[index] : "";
    }
}
