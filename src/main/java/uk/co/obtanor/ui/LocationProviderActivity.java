/*
 * Serves as the LocationSource that fragments obtain by casting their host activity, passing each
 * call on to a LocationTracker created in onCreate. Each start registers a connection callback.
 * When the tracker reports ready, the callback tells every resumed FragmentMarker fragment. onStop
 * calls the tracker's onLocationStopped.
 */
package uk.co.obtanor.ui;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.List;

import j.a.a.location.LocationCallbacks;
import app.location.LocationTracker;
import uk.co.obtanor.ui.permission.LocationSource;

public abstract class LocationProviderActivity extends FragmentBaseActivity implements LocationSource {

    private LocationTracker locationTracker;

    private void notifyLocationServiceReady() {
        List<Fragment> stack = getResumedFragments();
        for (Fragment fragment : stack) {
            if (fragment != null && fragment instanceof FragmentMarker) {
                // The cast assumes every FragmentMarker is an AbstractCameraFragment, which is the
                // shown implementer.
                AbstractCameraFragment<?> abstractCameraFragment = (AbstractCameraFragment<?>) fragment;
                abstractCameraFragment.onLocationServiceReady();
            }
        }
    }

    @Override
    public void removeListener(LocationCallbacks.LocationUpdateReceiver locationUpdateReceiver) {
        locationTracker.removeLocationListener(locationUpdateReceiver);
    }

    @Override
    public void requestLastLocation() {
        // The receiver passed here only logs the result.
        locationTracker.requestLastLocation(new LocationCallbacks.LocationReceiver() {
            @Override
            public void onLocation(Location location) {
                Log.d("LocationProviderActivit", "Did update location services");
            }
        });
    }

    @Override
    public Location getLocation() {
        Location newLocation = null;

        // A SecurityException from the tracker is logged and the method returns null.
        try {
            newLocation = locationTracker.getLastLocation();
        } catch (SecurityException e) {
            Log.v("LocationProviderActivit", "getLastKnownLocation", e);
        }

        return newLocation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the application context; every LocationSource method needs onCreate to have
        // run first.
        locationTracker = new LocationTracker(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener's onReady callback is what notifies resumed fragments that location is
        // ready. A new listener is added on every start.
        this.locationTracker.addConnectionCallback(new LocationCallbacks.LocationStateListener() {
            @Override
            public void onError() {
                Log.d("LocationProviderActivit", "location service error");
            }

            @Override
            public void onReady() {
                Log.d("LocationProviderActivit", "location service ready");
                notifyLocationServiceReady();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counterpart to the connection callback added in onStart.
        locationTracker.onLocationStopped();
    }

    @Override
    public void addListener(LocationCallbacks.LocationUpdateReceiver locationUpdateReceiver) {
        locationTracker.addLocationListener(locationUpdateReceiver);
    }
}
