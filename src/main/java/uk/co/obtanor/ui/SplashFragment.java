/*
 * Splash screen that waits for a location before calling the host's onLocationResolved. Each
 * resume checks a stored flag and the location permission, and either resolves at once, requests
 * the permission, or starts a fetch. A fetch enables the geolocation setting, broadcasts a
 * geofence enable, requests the last location and schedules a 3 s timeout. The first location
 * update cancels the timeout and resolves. The fragment listens for updates between onResume and
 * onPause, and a refused permission sends a geofence disable broadcast.
 */
package uk.co.obtanor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import j.a.a.location.LocationCallbacks;
import app.settings.storage.SharedPreferencesGeolocationSetting;
import uk.co.obtanor.R;
import uk.co.obtanor.geofence.GeofenceBroadcastReceiver;
import uk.co.obtanor.ui.permission.GeofenceBroadcaster;
import uk.co.obtanor.ui.permission.Permissions;

public class SplashFragment extends AbstractCameraFragment<SplashFragment.LocationResolvedCallback>
        implements LocationCallbacks.LocationUpdateReceiver {

    public static final String TAG = SplashFragment.class.getName();
    private Handler timeoutHandler = new Handler();

    /**
     * Lets the splash move on after 3 s without a fix. The null check covers callbacks cleared by
     * onDetach().
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (callbacks != null) {
                callbacks.onLocationResolved();
            }
        }
    };

    /**
     * False until onResume or onRequestPermissionsResult stores the flag, so false means the
     * request has not yet been handled.
     */
    private boolean hasRequestedLocationPermissions() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                "GuideBrowserSharedPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("requestedLocationPermissions", false);
    }

    /**
     * Needs locationProvider from onAttach. A location update cancels the pending timeout;
     * otherwise timeoutRunnable resolves after 3000 ms.
     */
    private void startLocationFetch() {
        new SharedPreferencesGeolocationSetting(getContext()).enable();

        GeofenceBroadcaster.sendEnableBroadcast(getContext());

        locationProvider.requestLastLocation();
        timeoutHandler.postDelayed(timeoutRunnable, 3000);
    }

    private void sendDisableGeofenceBroadcast() {
        Context context = getContext();
        // Explicit intent aimed at GeofenceBroadcastReceiver, sent when the permission request is
        // refused.
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.setAction("uk.co.obtanor.location.DISABLE");
        context.sendBroadcast(intent);
    }

    @Override
    protected String getScreenName() {
        return "Splash";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the addListener calls in onResume, so no updates arrive while paused.
        locationProvider.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first run, an existing permission is recorded and fetched at once. Otherwise it is
        // requested with code 0, handled in onRequestPermissionsResult(int, String[], int[]).
        if (!hasRequestedLocationPermissions()) {
            if (Permissions.hasLocationPermission(getContext())) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                        "GuideBrowserSharedPrefs", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean(
                        "requestedLocationPermissions", true).apply();

                locationProvider.addListener(this);
                startLocationFetch();
            } else {
                String[] permissions = Permissions.getLocationPermissions();
                requestPermissions(permissions, 0);
            }
        } else if (!Permissions.hasLocationPermission(getContext())) {
            callbacks.onLocationResolved();
        } else {
            locationProvider.addListener(this);
            startLocationFetch();
        }
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        // The splash screen never creates a spinner.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result arrays come back empty when the request is interrupted. The flag
        // is stored only for a real answer, so later resumes skip the request.
        if (requestCode == 0 && permissions.length > 0) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                    "GuideBrowserSharedPrefs", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(
                    "requestedLocationPermissions", true).apply();

            if (Permissions.allGranted(grantResults)) {
                startLocationFetch();
            } else {
                sendDisableGeofenceBroadcast();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing the timeout keeps it from resolving a second time; callbacks is expected to be
        // set because the listener is removed in onPause.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        callbacks.onLocationResolved();
    }

    /**
     * The host activity implements this to leave the splash screen.
     */
    public interface LocationResolvedCallback {
        void onLocationResolved();
    }
}
