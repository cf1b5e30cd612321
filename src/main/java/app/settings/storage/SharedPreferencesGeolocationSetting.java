/*
 * Stores the geolocation switch as the boolean "enable_geolocation" in the private "settings"
 * preferences and ties it to location permission. Without permission, enable writes nothing, and
 * isEnabled reports false even when the stored flag is true.
 */
package app.settings.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.GeolocationSetting;
import uk.co.obtanor.ui.permission.Permissions;

public class SharedPreferencesGeolocationSetting implements GeolocationSetting {

    private final SharedPreferences preferences;
    private final Context context;

    public SharedPreferencesGeolocationSetting(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    public void enable() {
        if (Permissions.hasLocationPermission(context)) {
            preferences.edit().putBoolean("enable_geolocation", true).apply();
        }
    }

    @Override
    public boolean isEnabled() {
        return Permissions.hasLocationPermission(context) && preferences.getBoolean("enable_geolocation", false);
    }

    @Override
    public void disable() {
        // Clears the flag without a permission check, so the setting stays off until enable runs
        // again with permission granted.
        preferences.edit().putBoolean("enable_geolocation", false).apply();
    }
}
