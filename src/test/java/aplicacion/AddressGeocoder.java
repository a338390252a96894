/*
 * Robolectric shadow that replaces Geocoder.getFromLocation, so reverse geocoding in tests needs
 * no network and always returns the same single address.
 */
package aplicacion;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Test shadow of Android's Geocoder: the address of any point is a street of Madrid, Spain. */
@Implements(Geocoder.class)
public class AddressGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address a = new Address(new Locale("es", "ES"));
        a.setAdminArea("Comunidad de Madrid");
        a.setLocality("Madrid");
        a.setPostalCode("28013");
        a.setCountryCode("ES");
        a.setCountryName("España");
        // The caller's own coordinates are copied back into the address. maxResults is ignored, so
        // exactly one result comes back even when zero is asked for.
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return Collections.singletonList(a);
    }
}
