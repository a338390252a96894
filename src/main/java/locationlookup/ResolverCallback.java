package locationlookup;

import localidad.SavedLocation;

/**
 * Forwards the resolver's result to the lookup callback: onSuccess when a locality was found,
 * otherwise onFailure.
 */
class ResolverCallback implements LocalityResultCallback {
    final LocationUpdateCallback owner;

    ResolverCallback(LocationUpdateCallback outer) {
        owner = outer;
    }

    @Override
    public void onResult(SavedLocation loc, boolean success) {
        if (success) {
            owner.callback.onSuccess();
        } else {
            owner.callback.onFailure();
        }
    }
}
