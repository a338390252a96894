package requests;

import android.location.Address;

/**
 * Receives the result of a ReverseGeocodeTask on the main thread.
 */
public interface AddressCallback {
    /** address is null when no address was found for the location. */
    void onAddressResolved(Address address);
}
