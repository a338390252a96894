package notificaciones;

import locationlookup.LocationLookupCallback;

/**
 * Counts down the location task of RefreshWork when the lookup reports back.
 */
class LocationCallback implements LocationLookupCallback {

	final RefreshWork work;

	LocationCallback(RefreshWork work) {
		this.work = work;
	}

	@Override
	public void onSuccess() {
		work.latch.countDown();
	}

	@Override
	public void onFailure() {
		work.latch.countDown();
	}
}
