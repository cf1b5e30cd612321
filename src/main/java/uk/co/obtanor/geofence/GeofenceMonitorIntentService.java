/*
 * Handles geofence intents as JobIntentService work. An intent is handled at once only when the
 * application's guide components and location services are both ready. Otherwise it is queued, and
 * tryInitialise is retried from location callbacks and from the application's completion callback
 * until readiness lets it replay the queue. Enable, change and boot intents re-centre an exit-only
 * zone on the last location and refresh a ZoneMonitor, whose change callback registers enter
 * geofences for the monitored guide locations. Reached intents report and notify each triggered
 * location, and disable removes both kinds of geofence.
 */
package uk.co.obtanor.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.GuidePurchaser;
import j.a.a.analytics.event.LocationMonitorEvent;
import j.a.a.analytics.event.LocationReachedEvent;
import j.a.a.location.LocationCallbacks;
import app.location.LocationTracker;
import app.notification.GeofenceNotifier;
import uk.co.obtanor.application.AnalyticsControllerAccessor;
import uk.co.obtanor.application.GuideControllerAccessor;
import uk.co.obtanor.application.GuidePackControllerAccessor;
import uk.co.obtanor.application.InitialisationCompleteListener;
import uk.co.obtanor.application.ObtaNorApplication;
import uk.co.obtanor.application.UserAccountAccessor;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.ui.permission.Permissions;

public class GeofenceMonitorIntentService extends JobIntentService {

    private static final String TAG = GeofenceMonitorIntentService.class.getSimpleName();

    private ZoneMonitor geofenceMonitor = null;
    private LocationTracker locationService;
    private GuidePurchaser userAccount;
    private GuideController guideController;
    private GuidePackController guidePackController;

    /**
     * Ready means the tracker exists, supports geofencing, reports location available and already
     * holds a last location, which handleEvent relies on.
     */
    private boolean isLocationReady() {
        return locationService != null
                && locationService.isGeofencingSupported()
                && locationService.isLocationAvailable()
                && locationService.getLastLocation() != null;
    }

    /**
     * Replays queued intents in arrival order. The queue is cleared only after the loop, so
     * handleEvent sees it non-empty and does not call stopSelf during the replay. Work is queued on
     * the worker thread and replayed from main-thread callbacks, so both hold the service's lock.
     */
    private synchronized void dispatchPendingEvents() {
        for (PendingEvent e : pendingEvents) {
            handleEvent(e);
        }
        pendingEvents.clear();
    }

    private final static class PendingEvent {
        private final Intent intent;

        private PendingEvent(Intent intent) {
            this.intent = intent;
        }
    }

    /**
     * Guarded by the service's lock through queueEvent and dispatchPendingEvents; handleEvent
     * reads its size to decide whether to stop the service.
     */
    private List<PendingEvent> pendingEvents = new ArrayList<>();

    /**
     * Receives the guide location matched to a triggered geofence and posts a notification for it.
     */
    private PackLocationFinder.LocationListener geofenceListener = new PackLocationFinder.LocationListener() {
        @Override
        public void onLocationFound(ObtaNorLocation location) {
            new GeofenceNotifier(getApplicationContext()).showNotification(location);
        }
    };

    /**
     * Only logs each update; startLocationUpdates and stopLocationUpdates register it at most
     * once.
     */
    final LocationCallbacks.LocationUpdateReceiver locationLogger = new LocationCallbacks.LocationUpdateReceiver() {
        @Override
        public void onLocationChanged(Location location) {
            Log.v(TAG,"onLocationChanged: "+location);
        }
    };
    /**
     * Tracks whether locationLogger is registered, so repeated zone changes add it only once and
     * stopping removes it only when it is present.
     */
    private boolean locationListenerRegistered = false;

    private final InitialisationCompleteListener initialisationListener = new InitialisationCompleteListener() {
        @Override
        public void onInitialisationComplete(ObtaNorApplication application) {
            // Removes itself before anything else, because the application re-notifies every
            // registered listener whenever another listener is added after initialisation.
            application.removeInitialisationListener(initialisationListener);
            userAccount = UserAccountAccessor.getUserAccount(getApplicationContext());
            guideController = GuideControllerAccessor.getGuideController(getApplicationContext());
            guidePackController = GuidePackControllerAccessor.getGuidePackController(getApplicationContext());
            // Once the monitor exists, tryInitialise can pass its readiness check; the monitor
            // reports its changes to monitorListener.
            geofenceMonitor = new ZoneMonitor(application.getPurchaseController(), guideController, guidePackController, 10000);
            geofenceMonitor.setListener(monitorListener);
            tryInitialise();
        }
    };

    /**
     * Removing by pending intent drops every geofence registered with the reached intent, which
     * means all guide location geofences at once.
     */
    private void removeReachedGeofence() {
        Log.d(TAG, "removeAllCurrentlyMonitoredLocationGeofences");
        PendingIntent geofencePendingIntent = createReachedPendingIntent();
        locationService.removeGeofences(geofencePendingIntent);
    }

    /**
     * Drops the exit zone registered with the CHANGED pending intent.
     */
    private void removeMonitoringZoneGeofence() {
        PendingIntent geofencePendingIntent = createMonitoringZonePendingIntent();
        locationService.removeGeofences(geofencePendingIntent);
    }

    private final ZoneMonitor.Listener monitorListener = new ZoneMonitor.Listener() {
        @Override
        public void onChanged() {
            Log.d(TAG, "onMonitoredZoneUpdated");
            Map<String, List<ObtaNorLocation>> locationsByPack = geofenceMonitor.getLocationsByPack();
            // A null or empty map means nothing is monitored, so the location logger is
            // unregistered instead.
            if (locationsByPack != null && locationsByPack.values().size() > 0) {
                try {
                    startLocationUpdates();

                    // Each location's id becomes its geofence request id, which the REACHED branch
                    // later passes to PackLocationFinder.
                    for (String packId : locationsByPack.keySet()) {
                        for (ObtaNorLocation location : locationsByPack.get(packId)) {
                            Location geofenceLocation = new Location("");
                            geofenceLocation.setLatitude(location.getLatitude());
                            geofenceLocation.setLongitude(location.getLongitude());
                            createLocationGeofence(packId, location.getId(), geofenceLocation, location.getRadius());
                        }
                    }
                } catch (SecurityException e) {
                    // Permission errors from registering updates or geofences end the service.
                    stopSelf();
                }
            } else {
                stopLocationUpdates();
            }
        }
    };

    private final LocationCallbacks.LocationStateListener locationServicesCallback = new LocationCallbacks.LocationStateListener() {
        @Override
        public void onError() {
            // Without location services no queued event can be handled, so the service stops.
            Log.e(TAG, "Unable to start location services, shutting everything down");
            stopSelf();
        }

        @Override
        public void onReady() {
            // If location is not yet available, a one-shot listener waits for an update that
            // reports it available, then unregisters itself and retries initialisation.
            if (locationService.isLocationAvailable()) {
                tryInitialise();
            } else {
                try {
                    locationService.addLocationListener(new LocationCallbacks.LocationUpdateReceiver() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (locationService.isLocationAvailable()) {
                                locationService.removeLocationListener(this);
                                tryInitialise();
                            }
                        }
                    });
                } catch ( SecurityException e ) {
                    Log.e(TAG, "Location permissions not granted");
                    stopSelf();
                }
            }
        }
    };

    private void startLocationUpdates() {
        if (!locationListenerRegistered) {
            locationListenerRegistered = true;
            locationService.addLocationListener(locationLogger);
        }
    }

    private void stopLocationUpdates() {
        if ( locationListenerRegistered ) {
            locationService.removeLocationListener(locationLogger);
            locationListenerRegistered = false;
        }
    }

    private boolean isMonitoringReady() {
        return geofenceMonitor != null && isLocationReady();
    }

    /**
     * Checks readiness in stages and starts at most one asynchronous step per call: availability
     * first, then the last location, with each callback calling tryInitialise again on success.
     * When only the monitor or geofencing support is missing, nothing is requested here; the
     * application's completion callback retries once the monitor exists.
     */
    private void tryInitialise() {
        if ( isMonitoringReady() ) {
            Log.v(TAG,"initialisation successful");
            dispatchPendingEvents();
        } else if ( !locationService.isLocationAvailable() ) {
            locationService.checkLocationAvailability(new LocationCallbacks.BooleanReceiver() {
                @Override
                public void onResult(boolean result) {
                    if ( result ) {
                        tryInitialise();
                    } else {
                        Log.v(TAG,"initialisation attempt failed - Location not available");
                    }
                }
            });
        } else if ( locationService.getLastLocation() == null ) {
            locationService.requestLastLocation(new LocationCallbacks.LocationReceiver() {
                @Override
                public void onLocation(@Nullable Location location) {
                    if ( location != null ) {
                        tryInitialise();
                    } else {
                        Log.v(TAG,"initialisation attempt failed - Location null");
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker must exist before the application listener is added, because that
        // registration may call tryInitialise at once when the app is already initialised.
        locationService = new LocationTracker(getApplicationContext());
        locationService.addConnectionCallback(locationServicesCallback);
        ((ObtaNorApplication) getApplication()).addInitialisationListener(initialisationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the logger and the application listener so that neither outlives the
        // service.
        stopLocationUpdates();
        ((ObtaNorApplication) getApplication()).removeInitialisationListener(initialisationListener);
    }

    /**
     * Without location permission, every event ends the service. With permission, the action
     * selects the work, and afterwards the service stops itself unless queued events remain, which
     * is the case for each event during a replay.
     */
    private void handleEvent(PendingEvent e) {

        logIntent(e.intent);

        if ( Permissions.hasLocationPermission(getApplicationContext()) ) {

            switch (e.intent.getAction()) {

                case "uk.co.obtanor.location.ENABLE":
                case "uk.co.obtanor.location.CHANGED":
                case Intent.ACTION_BOOT_COMPLETED:

                    Log.d(TAG, "MONITORING_ZONE_EXIT_ACTION");

                    // Old guide geofences are cleared before the zone is re-centred on the last
                    // location and the monitor is updated with it.
                    removeReachedGeofence();

                    Location location = getLastLocation();

                    // The new zone is centred on this location; leaving it sends the CHANGED
                    // broadcast through the zone's pending intent.
                    updateMonitoringZoneGeofence(location);

                    updateMonitor(location);

                    break;

                case "uk.co.obtanor.location.REACHED":

                    Log.d(TAG, "OBTANOR_LOCATION_REACHED_ACTION");

                    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(e.intent);
                    List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();

                    // An error is logged only when the event also has no triggering list;
                    // otherwise every triggering geofence is reported to analytics and looked up.
                    if (geofencingEvent.hasError() && triggeredGeofences == null) {
                        Log.e(TAG, "GeofencingEvent error: " + geofencingEvent.getErrorCode());
                    } else {
                        for (Geofence geofence : triggeredGeofences) {
                            String triggeredId = geofence.getRequestId();
                            Log.d(TAG, "Triggered geofence: " + triggeredId);

                            AnalyticsControllerAccessor.getAnalyticsController(getApplicationContext())
                                    .send(new LocationReachedEvent(triggeredId));

                            // The triggered request id is the guide location id set in
                            // createLocationGeofence; the lookup reports through geofenceListener.
                            PackLocationFinder.find(userAccount, guideController, guidePackController, triggeredId, geofenceListener);
                        }
                    }
                    break;

                case "uk.co.obtanor.location.DISABLE":

                    // Disabling removes both the exit zone and all guide geofences before the
                    // service stops.
                    removeMonitoringZoneGeofence();

                    removeReachedGeofence();

                    stopSelf();

                    break;
            }

            if (pendingEvents.size() == 0) {
                stopSelf();
            }

        } else {
            stopSelf();
        }
    }


    /**
     * Request codes 1111 and 1112 keep the zone and reached pending intents distinct, and
     * FLAG_UPDATE_CURRENT lets repeated calls return the same intent, which removal relies on.
     */
    private PendingIntent createMonitoringZonePendingIntent() {
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        intent.setAction("uk.co.obtanor.location.CHANGED");
        return PendingIntent.getBroadcast(this, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createReachedPendingIntent() {
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        intent.setAction("uk.co.obtanor.location.REACHED");
        return PendingIntent.getBroadcast(this, 1112, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Location getLastLocation() {
        return locationService.getLastLocation();
    }



    /**
     * JobIntentService needs one fixed job id for all work enqueued to this class.
     */
    private static final int JOB_ID = 31565;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GeofenceMonitorIntentService.class, JOB_ID, work);
    }

    /**
     * Runs on the worker thread. Readiness is checked per intent, so intents that arrive after
     * initialisation skip the queue.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        PendingEvent e = new PendingEvent(intent);
        if (isMonitoringReady()) {
            handleEvent(e);
        } else {
            // handled once location services and the app components are ready
            queueEvent(e);
            tryInitialise();
        }
    }

    /**
     * Synchronized like dispatchPendingEvents, so adding and replaying do not overlap.
     */
    private synchronized void queueEvent(PendingEvent e) {
        pendingEvents.add(e);
    }

    /**
     * Passes the last location to the ZoneMonitor that was registered with monitorListener in the
     * initialisation callback.
     */
    private void updateMonitor(Location location) {
        Log.d(TAG, "updateMonitoredObtaNorLocations");
        geofenceMonitor.updateLocation(location);
    }

    /**
     * Each guide geofence uses the location's own radius in metres, not the radius given to the
     * creator.
     */
    private void createLocationGeofence(String packId, final String locationId, Location location, float radiusMeters) {

        Log.d(TAG, "createObtaNorLocationGeofence");

        final PendingIntent geofencePendingIntent = createReachedPendingIntent();

        GeofencingClient geofencingClient = locationService.getGeofencingClient();

        GeofenceCreator geofenceCreator = new GeofenceCreator(geofencingClient, 10000);

        geofenceCreator.createObtaNorLocationGeofence(locationId, location, radiusMeters, geofencePendingIntent, new ZoneCallbacks.Callback() {
            @Override
            public void onResult(boolean success) {
                if ( success ) {
                    Log.d(TAG,"Geofence created for location: "+locationId);
                    // Analytics records each location that is successfully put under monitoring.
                    AnalyticsControllerAccessor.getAnalyticsController(getApplicationContext())
                            .send(new LocationMonitorEvent(locationId));
                } else {
                    Log.d(TAG,"Failed to create geofence for location: "+locationId);
                }
            }
        });
    }


    /**
     * Logs the action when present and skips null intents.
     */
    private void logIntent(Intent i) {
        if ( i!=null ) {
            String message = "Received intent: ";
            String action = i.getAction();
            if ( action!=null ) {
                message += action;
            }
            Log.d(TAG,message);
        }
    }

    /**
     * The creator halves the 10000 it is given, so the exit zone has a 5000 m radius around this
     * location.
     */
    private void updateMonitoringZoneGeofence(Location location) {
        Log.d(TAG, "updateMonitoringZoneGeofence");
        PendingIntent geofencePendingIntent = createMonitoringZonePendingIntent();
        GeofenceCreator geofenceCreator = new GeofenceCreator(locationService.getGeofencingClient(), 10000);
        geofenceCreator.createMonitoringZoneGeofence(location, geofencePendingIntent, new ZoneCallbacks.Callback() {
            @Override
            public void onResult(boolean success) {
                if ( success ) {
                    Log.d(TAG, "updateMonitoringZoneGeofence - success");
                } else {
                    Log.d(TAG, "updateMonitoringZoneGeofence - fail");
                }
            }
        });
    }
}
