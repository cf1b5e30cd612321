/*
 * Shows one selfie spot of a guide. onCreate takes the guide, its location and the spot from the
 * arguments, and onViewCreated builds the toolbar, a satellite map centred on the spot, the photo,
 * name, stamp badge and distance. The buttons hand off to the host for a selfie or to an external
 * maps app for directions. Directions first pass through a location-tracking prompt unless the
 * geolocation setting is already enabled, and request code 11 links that prompt's permission
 * request to onRequestPermissionsResult. The embedded MapView is driven by forwarding this
 * fragment's lifecycle calls to it.
 */
package uk.co.obtanor.ui.spotdetail;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import j.a.a.location.DistanceCalculator;
import j.a.a.location.LocationException;
import app.settings.storage.SharedPreferencesGeolocationSetting;
import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.permission.DistanceFormatter;
import uk.co.obtanor.ui.permission.GeofenceBroadcaster;
import uk.co.obtanor.ui.permission.Permissions;
import uk.co.obtanor.ui.permission.StampStore;

/**
 * Detail screen for one selfie spot, showing a map, photo, stamp badge and live distance. Build it
 * only through newInstance, because onCreate() throws when any of its three arguments is missing.
 */
public class SelfieSpotDetailFragment extends AbstractCameraFragment<SelfieSpotDetailFragment.TakeSelfieListener> {

    private static final String TAG = SelfieSpotDetailFragment.class.getSimpleName();
    public static String CLASS_NAME = SelfieSpotDetailFragment.class.getName();

    /**
     * These three are set in onCreate from the arguments and are non-null once it returns, because
     * it throws otherwise; the view code reads them without checks.
     */
    private Guide guide = null;
    private ObtaNorLocation spotLocation = null;
    private SelfieSpot selfieSpot = null;

    private Toolbar toolbar;

    private TextView nameView;
    private TextView distanceView;

    private ImageView stampImage;
    private ImageView selfieImage;

    private MapView mapView;

    /**
     * Created in onViewCreated; the directions button and the permission result read it to decide
     * and record whether location tracking is on.
     */
    private SharedPreferencesGeolocationSetting geolocationSetting;

    public interface TakeSelfieListener {
        void onTakeSelfie(SelfieSpot spot);
    }

    /**
     * The location service being ready refreshes the distance text after the superclass has run.
     */
    @Override
    public void onLocationServiceReady() {
        super.onLocationServiceReady();

        // showDistance catches LocationException, so a provider with no fix yet leaves the
        // distance as it was.
        showDistance();
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_selfie_spot, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments and missing keys are handled alike: each leaves its field null, and
        // the check below throws.
        if (getArguments() != null) {
            this.guide = getArguments().getParcelable("Guide");
            this.spotLocation = getArguments().getParcelable("Location");
            this.selfieSpot = getArguments().getParcelable("SelfieSpot");
        }
        if (guide == null || spotLocation == null || selfieSpot == null) {
            throw new RuntimeException("SelfieSpotDetailsFragment requires a guide, location and selfie spot");
        }
    }

    public static SelfieSpotDetailFragment newInstance(Guide guide,
                                                       ObtaNorLocation spotLocation,
                                                       SelfieSpot spot) {
        // "Guide", "Location" and "SelfieSpot" are read back in onCreate(). Renaming a key here alone
        // makes onCreate() throw.
        Bundle args = new Bundle();
        args.putParcelable("Guide", guide);
        args.putParcelable("Location", spotLocation);
        args.putParcelable("SelfieSpot", spot);

        SelfieSpotDetailFragment fragment = new SelfieSpotDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        geolocationSetting = new SharedPreferencesGeolocationSetting(getContext());

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's back chevron behaves like the system back press.
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        // Country comes first, then title, e.g. "Scotland - Castle Hill".
        toolbar.setTitle(String.format("%s - %s", guide.getCountry(), guide.getTitle()));

        mapView = view.findViewById(R.id.selfie_spot_detail_mapview);

        // MapView needs the fragment's lifecycle forwarded by hand: onCreate here, then onResume,
        // onPause, onLowMemory and onDestroy in the matching overrides below. getMapAsync delivers
        // the map later through the callback, where setupMap runs.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                setupMap(googleMap);
            }
        });

        selfieImage = view.findViewById(R.id.selfie_spot_detail_image);
        stampImage = view.findViewById(R.id.selfie_spot_detail_stamp_image);

        nameView = view.findViewById(R.id.selfie_spot_detail_name);
        distanceView = view.findViewById(R.id.selfie_spot_detail_distance);

        selfieImage.setImageURI(Uri.parse(selfieSpot.getImageUrl()));
        nameView.setText(selfieSpot.getName());

        Button takeSelfieButton = view.findViewById(R.id.button_take_selfie);
        takeSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onTakeSelfie(selfieSpot);
            }
        });

        final Button getDirectionsButton = view.findViewById(R.id.button_get_directions);
        getDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With tracking already on, directions open at once. Otherwise the user is first
                // asked whether to track locations, and every answer still ends in
                // openMapsChooser, either directly or through onRequestPermissionsResult.
                if (geolocationSetting.isEnabled()) {
                    openMapsChooser();
                } else {
                    showLocationPrompt();
                }
            }
        });

        // Both calls run again from onResume(), so the badge and distance follow the store and the latest
        // location instead of staying as first shown.
        updateStampVisibility();
        showDistance();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        updateStampVisibility();
        showDistance();
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "SelfieSpotDetail";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 11 is the request code passed at the prompt's requestPermissions call; the length check
        // skips a result with no permissions, which Android delivers for an interrupted request.
        if (requestCode == 11 && permissions.length > 0) {
            if (Permissions.allGranted(grantResults)) {
                geolocationSetting.enable();
                GeofenceBroadcaster.sendEnableBroadcast(getContext());
            }
            // Runs whether or not the grant succeeded, so directions open either way and only
            // tracking depends on the grant.
            openMapsChooser();
        }
    }

    private void setupMap(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // The my-location dot is shown only when both fine and coarse location are granted; the
        // built-in button that jumps to it stays hidden either way.
        if (hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        }
        LatLng location = new LatLng(selfieSpot.getLatitude(), selfieSpot.getLongitude());
        // CameraPosition takes the target, zoom 15, tilt 0 and bearing 0, so the spot is framed
        // untilted and facing north.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(location, 15f, 0, 0)));

        MarkerOptions markerOptions = new MarkerOptions()
                .icon(createPinIcon(R.drawable.ic_location))
                .draggable(false)
                .position(location);
        googleMap.addMarker(markerOptions);
    }

    private BitmapDescriptor createPinIcon(int resId) {
        Drawable pinDrawable = getContext().getResources().getDrawable(resId);
        // Width and height both come from map_pin_size, so the pin is drawn square into an
        // ARGB_8888 bitmap of that size, and a drawable with another aspect ratio is stretched to
        // fit.
        int height = (int) getResources().getDimension(R.dimen.map_pin_size);
        int width = (int) getResources().getDimension(R.dimen.map_pin_size);
        pinDrawable.setBounds(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pinDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private boolean hasLocationPermission() {
        // Both checks must pass; this is separate from Permissions.hasLocationPermission, which
        // the prompt uses.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void showLocationPrompt() {
        // ask user if they want to track locations
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle(R.string.track_locations).setMessage(R.string.notify_me_question);
        // No goes straight to directions and leaves tracking off.
        alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openMapsChooser();
            }
        });

        alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // If the permission is not yet granted, Yes asks for it with request code 11, and
                // onRequestPermissionsResult enables tracking only if it is granted and then opens
                // directions; if the permission is already held, the same steps run here.
                if (!Permissions.hasLocationPermission(getContext())) {
                    requestPermissions(Permissions.getLocationPermissions(), 11);
                } else {
                    geolocationSetting.enable();
                    GeofenceBroadcaster.sendEnableBroadcast(getContext());
                    openMapsChooser();
                }
            }
        });

        // Not cancelable, so the dialog closes only through Yes or No, and each path reaches
        // directions.
        alertBuilder.setCancelable(false);

        alertBuilder.create().show();
    }

    private void openMapsChooser() {
        // Locale.ENGLISH keeps a decimal point in the coordinates whatever the device locale; the
        // maps_intent_url resource is filled with latitude, longitude and the location name, in
        // that order.
        String latLngToName = String.format(Locale.ENGLISH,
                getString(R.string.maps_intent_url),
                selfieSpot.getLatitude(),
                selfieSpot.getLongitude(),
                spotLocation.getName());
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse(latLngToName));
        // The chooser lets the user pick among the apps that can view this URI instead of going to
        // one default.
        Intent chooser = Intent.createChooser(geo, getString(R.string.map_intent_selection_message));
        getContext().startActivity(chooser);
    }

    private void showDistance() {
        try {
            // locationProvider comes from AbstractCameraFragment; a LocationException leaves the
            // distance text untouched and is only logged.
            Location userLocation = locationProvider.getLocation();
            // A null location also leaves distanceView with whatever visibility the layout gave
            // it, so the distance appears only after the first successful fix.
            if (userLocation != null && selfieSpot != null) {
                DistanceCalculator calculator = new DistanceCalculator(userLocation);
                String distanceString = new DistanceFormatter(getContext(), calculator)
                        .formatDistance(selfieSpot);
                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(distanceString);
            }
        } catch (LocationException e) {
            // No user location available, the distance is not updated
            Log.w(TAG, "Unable to get userlocation", e);
        }
    }

    private void updateStampVisibility() {
        // The store is read afresh on each call, so a stamp recorded while this screen was away
        // shows when it resumes; GONE rather than INVISIBLE frees the badge's space.
        boolean stamped = new StampStore(getContext()).isStamped(selfieSpot.getId());
        stampImage.setVisibility(stamped ? View.VISIBLE : View.GONE);
    }
}
