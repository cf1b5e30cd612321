package uk.co.obtanor.geofence;

import android.app.PendingIntent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Registers circular geofences that never expire and reports the outcome of each request to a
 * callback.
 */
public class GeofenceCreator {

    private static final String TAG = GeofenceCreator.class.getSimpleName();

    private final GeofencingClient geofencingClient;
    private final int radius;

    /**
     * Example: 10000 gives a 5000 m monitoring radius. Integer division drops remainders, so 10001
     * also gives 5000.
     */
    GeofenceCreator(GeofencingClient geofencingClient, int radius) {
        this.geofencingClient = geofencingClient;
        // the monitoring zone geofence uses half of the given distance as its radius
        this.radius = radius/2;
    }

    /**
     * Adds the exit-only geofence "current_area". The exit initial trigger fires at once if the
     * device is already outside. Re-adding the same request id replaces the earlier zone.
     */
    public void createMonitoringZoneGeofence(Location currentLocation, PendingIntent pendingIntent, final ZoneCallbacks.Callback callback) {
        Log.d(TAG, String.format("createMonitoringZoneGeofence at: %s, radius %sm", currentLocation.toString(), radius));
        Geofence.Builder geofenceBuilder = new Geofence.Builder()
                .setRequestId("current_area")
                .setCircularRegion(currentLocation.getLatitude(), currentLocation.getLongitude(), radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT);
        Geofence geofence = geofenceBuilder.build();
        GeofencingRequest.Builder filterBuilder = new GeofencingRequest.Builder();
        filterBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
        filterBuilder.addGeofence(geofence);
        GeofencingRequest geofenceFilter = filterBuilder.build();

        Task<Void> geofenceTask = geofencingClient.addGeofences(geofenceFilter, pendingIntent);

        geofenceTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // a failed task is reported by the failure listener below
                if (task.isSuccessful()) {
                    callback.onResult(true);
                }
            }
        });

        geofenceTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Adds an enter-only geofence around a guide location, using the tag as request id. The
     * enter initial trigger fires at once if the device is already inside.
     */
    public void createObtaNorLocationGeofence(String locationTag, Location currentLocation, float locationRadius, PendingIntent pendingIntent, final ZoneCallbacks.Callback callback) {
        Log.d(TAG, String.format("createObtaNorLocationGeofence at: %s, radius %sm, id: %s", currentLocation.toString(), locationRadius, locationTag));
        Geofence.Builder geofenceBuilder = new Geofence.Builder()
                .setRequestId(locationTag)
                .setCircularRegion(currentLocation.getLatitude(), currentLocation.getLongitude(), locationRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
        Geofence geofence = geofenceBuilder.build();
        GeofencingRequest.Builder filterBuilder = new GeofencingRequest.Builder();
        filterBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        filterBuilder.addGeofence(geofence);
        GeofencingRequest geofenceFilter = filterBuilder.build();

        Task<Void> geofenceTask = geofencingClient.addGeofences(geofenceFilter, pendingIntent);

        geofenceTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // a failed task is reported by the failure listener below
                if (task.isSuccessful()) {
                    callback.onResult(true);
                }
            }
        });

        geofenceTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                callback.onResult(false);
            }
        });
    }

}
