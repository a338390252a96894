/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient: hands the
 * request on to Android's own LocationManager (GPS and network providers, whichever are enabled). A last
 * known fix is delivered at once, then each new fix, until the request's number of updates is reached or
 * the callback is removed. With no provider enabled the callback hears that no location is available.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** Registrations live across client instances: the app removes updates through a new client. */
    private static final Map<LocationCallback, Registration> registrations = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // The application's LocationManager: one location state for the whole process.
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Registration registration = new Registration(manager, request, callback, new Handler(looper));
        synchronized (registrations) {
            registrations.put(callback, registration);
        }
        registration.start(looper);
        // The returned task has always succeeded at once in this stub, whereas the Play services
        // call completes only once the service has taken the request.
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(callback);
        }
        if (registration != null) {
            registration.stop();
        }
        return Tasks.forResult(null);
    }

    private static final class Registration implements LocationListener {
        private final LocationManager manager;
        private final LocationRequest request;
        private final LocationCallback callback;
        private final Handler handler;
        private int delivered;
        private boolean stopped;

        Registration(LocationManager manager, LocationRequest request, LocationCallback callback, Handler handler) {
            this.manager = manager;
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        @SuppressLint("MissingPermission")
        void start(Looper looper) {
            ArrayList<String> enabled = new ArrayList<>();
            for (String provider : PROVIDERS) {
                if (manager != null && manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                    enabled.add(provider);
                }
            }
            if (enabled.isEmpty()) {
                handler.post(() -> {
                    if (!stopped) callback.onLocationAvailability(new LocationAvailability(false));
                });
                return;
            }
            Location last = null;
            for (String provider : enabled) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                // The request's priority is never read here, so every enabled provider is used
                // whatever priority the app sets, unlike Play services, which chooses its sources
                // by that priority.
                manager.requestLocationUpdates(provider, request.interval, 0f, this, looper);
            }
            if (last != null) {
                final Location fix = last;
                handler.post(() -> deliver(fix));
            }
        }

        void stop() {
            stopped = true;
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }

        private void deliver(Location location) {
            if (stopped) return;
            delivered++;
            if (delivered >= request.numUpdates) {
                synchronized (registrations) {
                    if (registrations.get(callback) == this) registrations.remove(callback);
                }
                stop();
            }
            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
