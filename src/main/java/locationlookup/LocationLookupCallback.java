package locationlookup;

/**
 * Told once how a background location lookup ended: a locality was resolved for the current
 * position, or none could be had.
 */
public interface LocationLookupCallback {
    void onSuccess();

    void onFailure();
}
