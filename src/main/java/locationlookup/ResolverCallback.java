package locationlookup;

import localidad.SavedLocation;

/**
 * Every resolver result, found or not, is forwarded as onFailure of the lookup callback.
 */
class ResolverCallback implements LocalityResultCallback {
    final LocationUpdateCallback owner;

    ResolverCallback(LocationUpdateCallback outer) {
        owner = outer;
    }

    @Override
    public void onResult(SavedLocation loc, boolean success) {
        owner.callback.onFailure();
    }
}
