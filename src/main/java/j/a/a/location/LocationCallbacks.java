package j.a.a.location;

import android.location.Location;

public interface LocationCallbacks {

    interface LocationStateListener {

        void onStart();

        void onStop();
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
