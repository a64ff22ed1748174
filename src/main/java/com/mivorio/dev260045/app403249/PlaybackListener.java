/*
 * Receives playback results for one item on behalf of a Radio76210 owner. Track results are
 * forwarded to showMetadata, and error codes -3 and -1 store the failing URL in owner.lastHtml.
 */
package com.mivorio.dev260045.app403249;

final class PlaybackListener implements TrackCallback {

	final Radio76210 owner;
	final AudioItem item;
	
	PlaybackListener(Radio76210 owner, AudioItem item){
		this.owner = owner;
		this.item = item;
	}
	
    @Override
    public final void onError(String stringUrl, int error) {
        final String message = "onError: " + error + " for: " + stringUrl;
        // Any other error code leaves the owner unchanged.
        switch(error){
        	case -3:
        	case -1:{
        		owner.lastHtml = stringUrl;
        		break;
        	}
        }
    }

    @Override
    public final void onTrackResult(LoadResult result) {
        owner.showMetadata(item, result);
    }
	
}
