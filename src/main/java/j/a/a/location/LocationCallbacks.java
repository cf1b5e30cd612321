/*
 * Groups four single-method callback interfaces for location work: a ready or error state,
 * location updates, a boolean permission result and delivery of one location.
 */
package j.a.a.location;

import android.location.Location;

public interface LocationCallbacks {

    interface LocationStateListener {

        void onError();

        void onReady();
    }

    interface LocationUpdateReceiver {

        void onLocationChanged(Location location);
    }

    interface BooleanReceiver {

        void onResult(boolean hasPermissions);
    }

    interface LocationReceiver {

        void onLocation(Location location);
    }
}
