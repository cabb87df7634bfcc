package com.zalbenor.mediacreator;

class FontProgressUpdater implements Runnable {

	final FontPreviewClickListener listener;
	final int progress;

	FontProgressUpdater(FontPreviewClickListener listener, int progress) {
		this.listener = listener;
		this.progress = progress;
	}

	@Override
	public void run() {
		listener.holder.activity.progressBar.setProgress(progress);
		// progress is in milliseconds. position takes microseconds and the text takes seconds,
		// so 2500 gives 2,500,000 and 2.5.
		listener.holder.activity.position = progress * 1000L;
		listener.holder.activity.timeText.setText(listener.holder.activity
				.formatTime(progress / 1000.0));
		listener.holder.activity.timingEditor.updateCurrentPosition(progress);
	}
}
