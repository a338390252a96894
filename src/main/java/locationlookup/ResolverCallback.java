package locationlookup;

import localidad.SavedLocation;

/**
 * A resolved locality is forwarded as onSuccess of the lookup callback, no locality as onFailure.
 */
class ResolverCallback implements LocalityResultCallback {
    final LocationUpdateCallback owner;

    ResolverCallback(LocationUpdateCallback outer) {
        owner = outer;
    }

    @Override
    public void onResult(SavedLocation loc, boolean success) {
        if (loc != null) {
            owner.callback.onSuccess();
        } else {
            owner.callback.onFailure();
        }
    }
}
