/*
 * Shows the settings screen: a toolbar whose back arrow hands over to the activity's back
 * handling, an About row, and a geolocation switch. The About row forwards to the host's
 * AboutListener through the base class's callbacks. The switch starts from the stored geolocation
 * setting. Turning it off stores the change and sends the disable broadcast at once. Turning it on
 * enables directly when location permission is held, and otherwise asks for it with request code
 * 2. onRequestPermissionsResult finishes that request and unchecks the switch when it is refused,
 * so the switch and the stored setting stay in step.
 */
package uk.co.obtanor.ui.guide_browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.settings.storage.SharedPreferencesGeolocationSetting;
import uk.co.obtanor.R;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.permission.GeofenceBroadcaster;
import uk.co.obtanor.ui.permission.Permissions;

/**
 * The geolocation switch and the way to the About screen.
 */
public class SettingsFragment extends AbstractCameraFragment<SettingsFragment.AboutListener> {

    /**
     * The fragment's tag; the tests look the fragment up in the fragment manager by this value.
     */
    public static final String CLASS_NAME = SettingsFragment.class.getName();

    public interface AboutListener {
        void onAboutClicked();
    }

    private SharedPreferencesGeolocationSetting geolocationSetting;
    private SwitchCompat geolocationSwitch;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_title);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onAboutClicked();
            }
        });

        geolocationSetting = new SharedPreferencesGeolocationSetting(getContext());
        geolocationSwitch = view.findViewById(R.id.settings_geolocation);
        // The state is set before the listener is attached, so showing the stored value sends no
        // broadcast and changes no setting.
        geolocationSwitch.setChecked(geolocationSetting.isEnabled());
        geolocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!checked) {
                    geolocationSetting.disable();
                    GeofenceBroadcaster.sendDisableBroadcast(getContext());
                } else if (Permissions.hasLocationPermission(getContext())) {
                    enableGeolocation();
                } else {
                    // The code 2 must match the check in onRequestPermissionsResult; the setting
                    // stays unchanged until the result arrives.
                    requestPermissions(Permissions.getLocationPermissions(), 2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this fragment's own location request is handled; other codes pass through to the
        // base class alone.
        if (requestCode == 2) {
            if (Permissions.allGranted(grantResults)) {
                enableGeolocation();
            } else {
                // Unchecking fires the switch listener, so a refusal also runs the disable branch:
                // the setting is stored as disabled and a disable broadcast goes out.
                geolocationSwitch.setChecked(false);
            }
        }
    }

    /**
     * Shared by the direct path and the post-permission path, so both store the setting before
     * broadcasting.
     */
    private void enableGeolocation() {
        geolocationSetting.enable();
        GeofenceBroadcaster.sendEnableBroadcast(getContext());
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "Settings";
    }
}
