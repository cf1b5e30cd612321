/*
 * Records which selfie spots have been stamped, as boolean flags keyed by spot ID in a private
 * SharedPreferences file; a location counts as stamped when any of its spots is.
 */
package uk.co.obtanor.ui.permission;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;

public class StampStore {

    private Context context;
    private SharedPreferences preferences;
    private static String PREFERENCES_NAME = "stampPreferences";

    public StampStore(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public Boolean isLocationStamped(ObtaNorLocation location) {

        // A location with no spots returns false.
        for (SelfieSpot spot : location.getSpots()) {
            if (isStamped(spot.getId())) {
                return true;
            }
        }

        return false;
    }

    public Boolean isStamped(String spotId) {
        return preferences.getBoolean(spotId, false);
    }

    public void markStamped(String spotId) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(spotId, true);
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }
}
