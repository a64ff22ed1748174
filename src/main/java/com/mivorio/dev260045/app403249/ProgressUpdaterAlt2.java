/*
 * Updates a Radio76231's seek bar and elapsed-time text from the audio service position. It posts
 * updateTimeTask 1000 ms later only while the service is playing, so updates stop once playback
 * does.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdaterAlt2 implements Runnable {

	final Radio76231 radio;
	
	ProgressUpdaterAlt2(Radio76231 base) {
		radio = base;
	}
	
	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int elapsed = radio.audioService.getPosition(); 
				// A position of -1 shows 0:00 instead of a formatted time.
				if (elapsed != -1) {
					radio.seekBar.setProgress(elapsed);
					radio.setTimeText(TimeFormat.format(elapsed));
				} else {
					radio.seekBar.setProgress(elapsed);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.updateTimeTask, 1000);
				}
			} else {
				// Without a seek bar, only the text is updated and the next run is posted on the
				// time view.
				int elapsed = radio.audioService.getPosition();
				if (elapsed != -1) {
					radio.setTimeText(TimeFormat.format(elapsed));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.updateTimeTask, 1000);
				}
			}
		}
	}
}
