/*
 * Updates the owner's seek bar and time text from the service position, then reposts
 * owner.timeUpdater one second later while playing.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdateRunnable implements Runnable {

	final Radio76210 owner;
	
	ProgressUpdateRunnable(Radio76210 owner){
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if(owner.audioService != null){
			
			if(owner.seekBar != null){
				int currPos = owner.audioService.getPosition();

				// Position -1 shows "0:00"; the seek bar still receives -1.
				if(currPos != -1){
                    owner.seekBar.setProgress(currPos);
                    owner.setTimeText(TimeFormat.format(currPos));
				}else{
                    owner.seekBar.setProgress(currPos);
                    owner.setTimeText("0:00");
				}
				
				if(owner.audioService.isPlaying() == true){
                    // Repeats only while isPlaying is true; once playback stops, no further update
                    // is posted.
                    owner.seekBar.postDelayed(owner.timeUpdater, 1000);
				}	
			}else{
				int currPos = owner.audioService.getPosition();
				if(currPos != -1){
                    owner.setTimeText(TimeFormat.format(currPos));
				}else{
                    owner.setTimeText("0:00");
				}		
				if(owner.audioService.isPlaying() == true){
                    owner.timeCurrentView.postDelayed(owner.timeUpdater, 1000);
				}
			}

		}
	}
	
}
