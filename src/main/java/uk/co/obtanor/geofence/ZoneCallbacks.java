package uk.co.obtanor.geofence;

public interface ZoneCallbacks {
    /**
     * Single-method callback carrying one boolean flag: whether the request succeeded.
     */
    interface Callback {
        void onResult(boolean success);
    }
}
