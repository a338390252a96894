package requests;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the address of a location with Android's Geocoder on a background thread and hands the
 * first match (or null when there is none, or the lookup fails) to the callback on the main thread.
 */
public class ReverseGeocodeTask {
    private final Activity activity;
    private final Location location;
    private final AddressCallback callback;

    public ReverseGeocodeTask(Activity activity, Location location, AddressCallback callback) {
        this.activity = activity;
        this.location = location;
        this.callback = callback;
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> addresses = new Geocoder(activity)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    address = null;
                }
                final Address result = address;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAddressResolved(result);
                    }
                });
            }
        }, "ReverseGeocodeTask").start();
    }
}
