/*
 * Binds the activity to the audio service and brings the two into step when the connection comes
 * up. On connect it stores the service, marks the activity connected and refreshes the playback
 * display. It then reconciles playlists: a matching non-empty service playlist is adopted, while
 * an empty or missing one is replaced by the activity's own. Disconnection only clears the
 * connected flag and keeps the last service reference.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Radio76226 radio;

    AudioServiceConnection4(Radio76226 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.connected = true;
        radio.refreshPlaybackState();
        // Blinking starts only when all three hold: the service exists, a playlist is playing and
        // the service reports Paused.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio76226.startProgressBlink(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist property = radio.audioService.getPlaylist();
            // A non-empty service playlist that is not the same as the activity's is left
            // untouched, and nothing is pushed to the service in that case.
            if (property != null && property.size() != 0) {
                // Adopt the service's playlist when it matches the one shown here
                if (radio.playlist.isSame(property)) {
                    radio.playlist = property;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(Radio76226.getDefaultRepeatMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(property);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by the activity's playlist, then
                // refreshed with the default repeat mode, as in the adopt path.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio76226.getDefaultRepeatMode());
            }
            // The first track starts only when needsSync is set and a playlist exists.
            if (radio.needsSync) {
                Radio76226.playFirstTrack(radio);
                Radio76226.clearNeedsSync(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.connected = false;
    }
}
