package uk.co.obtanor.geofence;

public interface ZoneCallbacks {
    /**
     * Single-method callback carrying one boolean flag, complete.
     */
    interface Callback {
        void onResult(boolean complete);
    }
}
