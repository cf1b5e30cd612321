package uk.co.obtanor.ui.permission;

import android.location.Location;

import j.a.a.location.LocationCallbacks;

/**
 * Supplies the latest location and pushes updates to registered listeners.
 */
public interface LocationSource {

    Location getLocation();

    void addListener(LocationCallbacks.LocationUpdateReceiver listener);

    void removeListener(LocationCallbacks.LocationUpdateReceiver listener);

    void requestLastLocation();
}
