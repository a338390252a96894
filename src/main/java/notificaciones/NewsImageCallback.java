package notificaciones;

import widgets.DoneCallback;

/**
 * Counts down the news widget task of RefreshWork once the image load has finished.
 */
class NewsImageCallback implements DoneCallback {

	final RefreshWork work;

	NewsImageCallback(RefreshWork work) {
		this.work = work;
	}

	@Override
	public void onDone() {
		work.latch.countDown();
	}
}
