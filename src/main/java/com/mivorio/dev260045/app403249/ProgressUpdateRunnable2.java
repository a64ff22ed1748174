package com.mivorio.dev260045.app403249;

final class ProgressUpdateRunnable2 implements Runnable {

	final Radio76219 radio;

	ProgressUpdateRunnable2(Radio76219 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					Radio76219.setTimeText(radio, Radio76219.formatTime(position));
				} else {
					radio.seekBar.setProgress(position);
					Radio76219.setTimeText(radio, "0:00");
				}

				if (radio.audioService.isPlaying()) {
					// timeUpdater is reposted every second only while playing. Once playback
					// stops, updates end until something posts it again.
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {
				// Without a seek bar, the playlist state is synced before the time text is shown.
				Radio76219.syncPlaylistState();

				int position = radio.audioService.getPosition();
				if (position != -1) {
					Radio76219.setTimeText(radio, Radio76219.formatTime(position));
				} else {
					Radio76219.setTimeText(radio, "0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}

}
