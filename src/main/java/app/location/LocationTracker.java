/*
 * Keeps one shared list of update receivers and one system listener. The first receiver added
 * starts GPS and network updates, and removing the last one stops them. Each fix is fanned out to
 * every receiver on the main thread. The last known fix and availability come straight from the
 * location manager, connection and last-location requests are posted to the main looper, and
 * geofencing goes through a Play services client built from the application context.
 */
package app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import j.a.a.location.LocationCallbacks;

/**
 * Fixes, last location and availability come from the device's own location service; geofences
 * go through Play services' geofencing client. Callbacks arrive on the main thread.
 */
public class LocationTracker {

    /**
     * Only these providers are asked for live updates; getLastLocation instead looks at every
     * provider the manager lists.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Also serves as the on/off switch for updates: an empty list means none are requested. A
     * receiver added twice sits in the list twice and needs two removals.
     */
    private final List<LocationCallbacks.LocationUpdateReceiver> receivers = new ArrayList<>();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            dispatch(location);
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
    };

    public LocationTracker(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * onReady when location services are ready, onError when they could not be started.
     */
    public void addConnectionCallback(final LocationCallbacks.LocationStateListener listener) {
        // Posted rather than called directly, so the listener hears back on a later main-thread
        // turn even though the check itself is immediate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (locationManager != null) {
                    listener.onReady();
                } else {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Throws SecurityException without the location permission.
     */
    public void addLocationListener(LocationCallbacks.LocationUpdateReceiver receiver) {
        // Only the first receiver requests updates; later receivers just join the list. Each
        // request asks for fixes at most every 1000 ms with no minimum distance, delivered on the
        // main looper, and a provider the device lacks is skipped.
        if (receivers.isEmpty()) {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
                }
            }
        }
        receivers.add(receiver);
    }

    public void removeLocationListener(LocationCallbacks.LocationUpdateReceiver receiver) {
        receivers.remove(receiver);
        if (receivers.isEmpty()) {
            locationManager.removeUpdates(updates);
        }
    }

    /**
     * Hands the receiver the last fix, or null; a fix also reaches the location listeners.
     */
    public void requestLastLocation(final LocationCallbacks.LocationReceiver receiver) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location location = getLastLocation();
                receiver.onLocation(location);
                // A found fix is also pushed to the update receivers, so they need not wait for
                // the first live update.
                if (location != null) {
                    dispatch(location);
                }
            }
        });
    }

    /**
     * The newest fix any provider knows of, or null. Throws SecurityException without the
     * location permission.
     */
    public Location getLastLocation() {
        Location last = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp, and on a tie keeps the one seen first. For
            // example, GPS at time 1000 and network at time 1500 gives the network fix.
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public boolean isLocationAvailable() {
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public void checkLocationAvailability(LocationCallbacks.BooleanReceiver receiver) {
        receiver.onResult(isLocationAvailable());
    }

    public boolean isGeofencingSupported() {
        // True when either provider exists on the device, whether or not it is switched on.
        return locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                || locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public GeofencingClient getGeofencingClient() {
        return LocationServices.getGeofencingClient(context);
    }

    public void removeGeofences(PendingIntent pendingIntent) {
        getGeofencingClient().removeGeofences(pendingIntent);
    }

    /**
     * Stops the updates; listeners register again when their screens resume.
     */
    public void onLocationStopped() {
        // Clears every receiver, so the next addLocationListener starts updates again.
        receivers.clear();
        locationManager.removeUpdates(updates);
    }

    private void dispatch(Location location) {
        // Iterates over a copy so a receiver may add or remove itself while being notified.
        for (LocationCallbacks.LocationUpdateReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onLocationChanged(location);
        }
    }
}
