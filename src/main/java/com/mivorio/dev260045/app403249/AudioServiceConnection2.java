/*
 * Links a Radio76210 screen to the bound AudioService. On connect it stores the service, marks it
 * bound and refreshes the now-playing view. It then restarts progressHelper when playback here is
 * paused, and reconciles the screen's playlist with the service's. Disconnecting only clears
 * serviceBound.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {

	final Radio76210 owner;

	AudioServiceConnection2(Radio76210 owner){
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {

		ServiceBinder binder = (ServiceBinder) service;

		owner.audioService = (AudioService)binder.getService();

		owner.serviceBound = true;

		owner.refreshNowPlaying();

		if(owner.audioService != null){
			if(owner.isPlayingHere() == true){
				if(owner.audioService.getState() == PlaybackState.Paused){
					// resume the playing state
					owner.progressHelper.start();
				}
			}
		}

		// A non-empty service playlist that isSame as the screen's replaces the screen's object,
		// so both share one instance. An empty or null one is replaced by the screen's. A
		// differing non-empty one is left as it is.
		if(owner.playlist != null && owner.audioService != null){

            Playlist servicePlaylist = owner.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0){
                if(owner.playlist.isSame(servicePlaylist) == true){
                    owner.playlist = servicePlaylist;
                    owner.audioService.refresh();
                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if(adapter != null){
                        adapter.setPlaylist(owner.playlist);
                    }
                }
            }else{
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
            }
            // Runs after the reconcile, so it syncs the playlist the owner now holds.
            if(owner.needsListSync == true){
                owner.syncServicePlaylist(owner.playlist);
                owner.updateListAdapter(owner.getListView());
            }

		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The audioService reference is kept; only the bound flag changes.
		owner.serviceBound = false;
	}
	
}
