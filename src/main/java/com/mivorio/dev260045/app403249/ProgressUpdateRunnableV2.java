/*
 * Shows Radio76220's playback position and, while the service is playing, posts timeUpdater again
 * one second later, giving a once-a-second loop that stops with playback. It does nothing without
 * a bound audio service.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdateRunnableV2 implements Runnable {

	final Radio76220 radio;

	ProgressUpdateRunnableV2(Radio76220 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 shows as 0:00, while the seek bar is still given -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormat.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {
				// Without a seek bar only the time text is shown.
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormat.format(position));
				} else {
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}

}
