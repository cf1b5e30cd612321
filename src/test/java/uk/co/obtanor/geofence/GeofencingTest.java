/*
 * Exercises GeofenceMonitorIntentService by handing onHandleWork the intents its receiver would
 * pass on: ENABLE, BOOT_COMPLETED, REACHED and DISABLE. Before each test the app is prepared with
 * every permission, given a location at AppHarness.LATITUDE and LONGITUDE, and one service is
 * created. Results are read from log lines under the "GeofenceCreator" tag and the service's own
 * tag, from posted notifications, and from whether the service stopped itself.
 */
package uk.co.obtanor.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import uk.co.obtanor.AppHarness;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.ui.CameraActivity;

/** Geofencing in the background. Play services is absent, so adding a geofence fails. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GeofencingTest {

    /**
     * Must equal the log tag the service writes under, or every logged(TAG, …) check below reads
     * an empty list.
     */
    private static final String TAG = "GeofenceMonitorIntentService";

    private Application app;
    private ServiceController<GeofenceMonitorIntentService> controller;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        AppHarness.fix(AppHarness.LATITUDE, AppHarness.LONGITUDE);
        controller = Robolectric.buildService(GeofenceMonitorIntentService.class).create();
        // Lets work posted during onCreate run before any test hands the service an intent.
        AppHarness.idle(100);
    }

    /** What the job scheduler does with enqueued work. */
    private void handle(Intent work) {
        // Called directly on the test thread in place of the scheduler's dispatch; the
        // three-second idle then lets the main-thread follow-ups it posts run before the checks.
        controller.get().onHandleWork(work);
        AppHarness.idle(3000);
    }

    /**
     * True when any message logged under the tag contains the text as a substring, false when none
     * does or nothing was logged.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enableAndBootReachTheServiceWhichAsksForTheNearbyLocationsGeofences() throws Exception {
        // the receiver Android hands these broadcasts to passes them to the service
        for (Intent broadcast : new Intent[]{new Intent(app, GeofenceBroadcastReceiver.class), new Intent(Intent.ACTION_BOOT_COMPLETED)}) {
            // Resolution goes through the manifest: the explicit intent matches the receiver by
            // component, while BOOT_COMPLETED needs a matching intent filter. get(0) expects that
            // receiver to be the first match.
            assertEquals(GeofenceBroadcastReceiver.class.getName(),
                    app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name);
        }

        handle(new Intent("uk.co.obtanor.location.ENABLE"));
        // The logged location is the point the geofences are chosen around; the id lines below
        // list which guide locations were selected.
        assertTrue(logged("GeofenceCreator", "createObtaNorLocationGeofence at: Location[ 60.397500,5.324000"));
        assertTrue(logged("GeofenceCreator", "id: quay"));
        assertTrue(logged("GeofenceCreator", "id: market"));
        // 7 km away: within the 10 km the monitor is given
        assertTrue(logged("GeofenceCreator", "id: lookout"));
        // the purchased Castle Hill guide's gatehouse lies over 1000 km away
        assertFalse(logged("GeofenceCreator", "id: gate"));
        // Play services answers on its own thread
        for (int wait = 0; wait < 100 && !(logged(TAG, "Failed to create geofence") && logged(TAG, "updateMonitoringZoneGeofence - fail")); wait++) {
            Thread.sleep(50);
            AppHarness.idle(10);
        }
        assertTrue(logged(TAG, "Failed to create geofence for location: quay"));
        // a failed registration is not reported as a success too
        assertFalse(logged(TAG, "Geofence created for location"));
        assertFalse(logged(TAG, "updateMonitoringZoneGeofence - success"));
        // Even after a failed registration, the service is expected to stop itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Clearing the log makes the BOOT_COMPLETED check see only lines written by that second
        // piece of work.
        ShadowLog.clear();
        handle(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(logged("GeofenceCreator", "id: quay"));
    }

    @Test
    public void reachingALocationPostsItsNotificationThatOpensTheCameraThere() {
        // Radius 100 metres, expiration -1 (Geofence.NEVER_EXPIRE), enter transitions only,
        // centred where the quay's geofence is created.
        Geofence quay = new Geofence.Builder().setRequestId("quay").setCircularRegion(60.3975, 5.324, 100)
                .setExpirationDuration(-1).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) quay).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        // The three extras use the keys Play services' GeofencingEvent.fromIntent reads for the
        // transition, the triggering geofences and the triggering location.
        Intent reached = new Intent("uk.co.obtanor.location.REACHED")
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", new Location("gps"));

        handle(reached);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Quay", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the intent wrapped inside the notification's PendingIntent, so
        // its target and extras can be checked.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), opens.getComponent().getClassName());
        // The "Location" extra must unparcel as an ObtaNorLocation carrying the id of the geofence
        // that was entered.
        assertEquals("quay", ((ObtaNorLocation) opens.getParcelableExtra("Location")).getId());
    }

    @Test
    public void disableRemovesTheGeofencesAndStopsTheService() {
        handle(new Intent("uk.co.obtanor.location.DISABLE"));

        // DISABLE is expected to remove every monitored geofence and then, like the enable path,
        // stop the service.
        assertTrue(logged(TAG, "removeAllCurrentlyMonitoredLocationGeofences"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
