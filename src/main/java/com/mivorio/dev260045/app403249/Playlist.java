package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's tracks with the current track, its shuffle and repeat modes and the player state
 * last seen for it. Two playlists are the same when they come from the same source (id).
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();
    private static final Random random = new Random();

    String id = "";
    String title = "";
    String description = "";
    String image = "";
    String type = "";
    int options;
    String audioFolder = "";
    String ownerClass = "";
    LoadMode loadMode = LoadMode.AUTOMATIC;
    PlaylistMode mode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playerState = PlaybackState.Stopped;
    int currentTrack = -1;
    final List<AudioItem> items = new ArrayList<AudioItem>();

    Playlist() {
    }

    Playlist(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        image = in.readString();
        type = in.readString();
        options = in.readInt();
        audioFolder = in.readString();
        ownerClass = in.readString();
        loadMode = LoadMode.valueOf(in.readString());
        mode = PlaylistMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playerState = PlaybackState.valueOf(in.readString());
        currentTrack = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            items.add(new AudioItem(in, (byte) 0));
        }
    }

    /**
     * True when any entry of the station's arrays is a playlist file that must be expanded.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioSourceType.fromName(types[i]) == AudioSourceType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    static void debugDump() {
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getImage() {
        return image;
    }

    String getType() {
        return type;
    }

    int getOptions() {
        return options;
    }

    String getAudioFolder() {
        return audioFolder;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    int getCurrentTrack() {
        return currentTrack;
    }

    void setCurrentTrack(int index) {
        currentTrack = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentTrack(int index) {
        return index != -1 && index == currentTrack;
    }

    AudioItem getCurrentItem() {
        return getItem(currentTrack);
    }

    int indexOfItem(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUrl().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The key under which the cache service keeps a track's resume position.
     */
    String getTrackKey(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : id + "|" + item.getUrl();
    }

    PlaylistMode getMode() {
        return mode;
    }

    void setMode(PlaylistMode mode) {
        this.mode = mode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlaybackState playerState) {
        this.playerState = playerState;
    }

    /**
     * Same source: the same station's playlist, whichever copy of it.
     */
    boolean isSame(Playlist other) {
        return other != null && id.equals(other.id);
    }

    boolean isIdentical(Playlist other) {
        return this == other;
    }

    /**
     * Moves to the next track and tells whether there is one. Repeat ONE_TRACK replays the current
     * track when it completed; a user's next still moves on. Shuffle picks another track at
     * random. Past the last track, repeat ALL_TRACKS wraps to the first; otherwise there is none.
     */
    boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentTrack != -1) {
            return true;
        }
        if (mode == PlaylistMode.SHUFFLE && items.size() > 1) {
            int next = random.nextInt(currentTrack == -1 ? items.size() : items.size() - 1);
            currentTrack = currentTrack != -1 && next >= currentTrack ? next + 1 : next;
            return true;
        }
        if (currentTrack + 1 < items.size()) {
            currentTrack++;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentTrack = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves to the previous track; before the first, repeat ALL_TRACKS wraps to the last.
     */
    boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        if (currentTrack > 0) {
            currentTrack--;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentTrack = items.size() - 1;
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(description);
        out.writeString(image);
        out.writeString(type);
        out.writeInt(options);
        out.writeString(audioFolder);
        out.writeString(ownerClass);
        out.writeString(loadMode.name());
        out.writeString(mode.name());
        out.writeString(repeatMode.name());
        out.writeString(playerState.name());
        out.writeInt(currentTrack);
        out.writeInt(items.size());
        for (AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
    }
}
