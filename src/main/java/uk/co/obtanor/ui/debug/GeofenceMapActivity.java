/*
 * A debug screen that shows, on a Google Map, the device's last known location and the geofence
 * circles held by GeofenceRegistry. A GoogleApiClient connects in onResume and disconnects in
 * onPause. Once connected with location permission, it draws and asks for high-accuracy updates
 * every second, and each update redraws the whole map. The map arrives asynchronously through
 * onMapReady, so both drawing paths check googleMap for null. Nothing is drawn until a connection
 * or update happens after the map is ready.
 */
package uk.co.obtanor.ui.debug;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import uk.co.obtanor.R;
import uk.co.obtanor.geofence.zones.GeofenceRegistry;

public class GeofenceMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Looked up in onCreate; its asynchronous map load delivers the map to onMapReady.
     */
    SupportMapFragment mapFragment;
    /**
     * Null until onMapReady; every drawing path checks it first.
     */
    GoogleMap googleMap;
    GoogleApiClient apiClient;

    /**
     * The Location passed in is ignored; showCurrentLocation reads the last known location from
     * the client instead.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (googleMap != null)
                showCurrentLocation();
        }
    };

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle)  {
            // Returns when neither fine nor coarse permission is granted, so no updates are
            // requested and the map stays empty. Permission is never requested here.
            if (ContextCompat.checkSelfPermission(GeofenceMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(GeofenceMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (googleMap != null)
                showCurrentLocation();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Interval in milliseconds, so the map is redrawn about once a second.
            locationRequest.setInterval(1000);

            LocationServices.FusedLocationApi
                    .requestLocationUpdates(apiClient, locationRequest, locationListener);
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    /**
     * Clears the map before the permission and location checks, so a failed check leaves an empty
     * map. The current zone is drawn in translucent green before the blue registry zones, so any
     * zone drawn later sits on top of it. Circle radii are in metres.
     */
    private void showCurrentLocation() {
        googleMap.clear();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // null until a fix is cached, e.g. just after boot; the next update draws again
        if (location == null)
            return;

        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(currentLocation).title("Current Location"));

        // getCurrent may return null, in which case no highlight circle is drawn.
        GeofenceRegistry.GeofenceCircle currentZone = GeofenceRegistry.getCurrent();
        if (currentZone != null) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(currentZone.latitude, currentZone.longitude));
            circleOptions.fillColor(Color.argb(68, 0, 255, 0));
            circleOptions.strokeWidth(0);
            circleOptions.radius(currentZone.radius);

            googleMap.addCircle(circleOptions);
        }

        for(GeofenceRegistry.GeofenceCircle zone : GeofenceRegistry.getZones()) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(zone.latitude, zone.longitude));
            circleOptions.fillColor(Color.argb(119, 0, 0, 255));
            circleOptions.strokeWidth(0);
            circleOptions.radius(zone.radius);

            googleMap.addCircle(circleOptions);
        }

        // Jumps straight to the position, then animates only the zoom to level 14, on every
        // redraw.
        CameraUpdate centreLocation = CameraUpdateFactory.newLatLng(currentLocation);
        CameraUpdate zoomLevel = CameraUpdateFactory.zoomTo(14f);
        googleMap.moveCamera(centreLocation);
        googleMap.animateCamera(zoomLevel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.debug_map);
        // The layout must contain a SupportMapFragment with id map, or this cast or the next call
        // fails.
        mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addConnectionCallbacks(connectionCallbacks);
        apiClientBuilder.addApi(LocationServices.API);
        apiClient =  apiClientBuilder.build();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updates can only be removed through a connected client; after disconnecting, the
        // listener gets nothing more.
        if (apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);

        apiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reconnecting on each resume makes onConnected request updates again after every pause.
        apiClient.connect();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Nothing is drawn here; the map fills at the next connection or location update.
        this.googleMap = googleMap;
    }
}
